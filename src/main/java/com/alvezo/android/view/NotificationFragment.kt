/*
 * Shows the user's notifications, fetched from the server whenever the fragment becomes visible,
 * and lets the user delete all of them after confirming in a dialog. All three request methods
 * build the same service call with one shared parameter map and differ only in the "method" value
 * they write into it. The user id and auth token are read from preferences on every call. Replies
 * arrive in Retrofit callbacks that clear or refill arraylist, notify the adapter and switch
 * between the list and the empty label. onCreateView must have run before any reply arrives,
 * because the callbacks use the lateinit views and adapter it assigns.
 */
package com.alvezo.android.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alvezo.android.Api.APIService
import com.alvezo.android.R
import com.alvezo.android.adapter.NotificationAdapter
import com.alvezo.android.model.BaseRes
import com.alvezo.android.model.NotificationModel
import com.alvezo.android.utilities.KtUtils
import com.alvezo.android.utilities.SharedPrefManager
import com.example.loginretrofit.activities.Api.RetrofitUtility
import com.facebook.FacebookSdk

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationFragment : Fragment() {

    /**
     * Host activity, used as the context for the confirmation dialog.
     */
    lateinit var context: HomeScreenActivity
    lateinit var rv_notification: RecyclerView

    lateinit var adapter: NotificationAdapter

    /**
     * Shared by all three request methods. Each one overwrites the same two keys, "method" and
     * "user_id", so the map never holds more than those two entries.
     */
    var hashmap_notification: HashMap<String, String> = HashMap()

    /**
     * Built on first access from the application context held by the Facebook SDK, not from this
     * fragment's host.
     */
    val prefs: SharedPrefManager by lazy {
        SharedPrefManager.getInstance(FacebookSdk.getApplicationContext())
    }

    /**
     * Reloaded from the "auth_token" preference just before each request and passed as the call's
     * first argument.
     */
    var auth_token = String()

    lateinit var img_delete:ImageView

    /**
     * Cleared and refilled in place by the reply callbacks; the adapter is built over this same
     * list in onCreateView.
     */
    internal var arraylist: ArrayList<NotificationModel> = ArrayList()

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_notification, container, false)

        // The cast throws if the fragment is attached to any activity other than
        // HomeScreenActivity.
        context = requireContext() as HomeScreenActivity

        rv_notification =view.findViewById(R.id.rv_notification)

        img_delete=view.findViewById(R.id.img_delete)

        // Built once while the list is still empty. notificationApi attaches it to the
        // RecyclerView only after a reply with at least one item.
        adapter = NotificationAdapter(getContext(), arraylist)

        img_delete.setOnClickListener(object :View.OnClickListener{
           override fun onClick(p0: View?) {
               deleteDialog()
           }
        })


        return view
    }

    /**
     * Only the YES button sends the delete request. The screen is updated later, in that request's
     * callback, not when the dialog closes.
     */
    fun deleteDialog(){
        val builder = AlertDialog.Builder(context)
        builder.setMessage("Are you sure you want to delete all notification?")

        builder.setPositiveButton("YES") { _, _ ->
            notificationdelete_Api(activity)

        }

        builder.setNeutralButton("Cancel") { _, _ ->
            KtUtils.dialog?.cancel()
        }


        var dialog: AlertDialog = builder.create()


        dialog.show()

    }

    /**
     * Asks the server to delete all of the user's notifications. The screen changes only when the
     * HTTP reply succeeds and its body reports error code 200.
     */
    private fun notificationdelete_Api(activity: Context?) {
        KtUtils.isNetworkAvailable(FacebookSdk.getApplicationContext())

        val apiService = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)

        // Replaces whatever method name the previous request left in the shared map.
        hashmap_notification.put("method", "deleteNotification")
        hashmap_notification.put("user_id", prefs.getString("user_id", "").toString())

        auth_token = prefs.getString("auth_token", "").toString()
        apiService.notification(auth_token, hashmap_notification)
                .enqueue(object : Callback<BaseRes<ArrayList<NotificationModel>>> {
                    override fun onResponse(
                            call: Call<BaseRes<ArrayList<NotificationModel>>>,
                            response: Response<BaseRes<ArrayList<NotificationModel>>>
                    ) {

                        if (response.isSuccessful) {

                            val res = response.body()

                            // An error code of 200 means the delete was accepted: clear the list,
                            // show the empty label, hide the list and disable delete. Any other
                            // code keeps the list as shown.
                            if (res!!.getError_code() == 200) {
                                arraylist.clear()
                                adapter.notifyDataSetChanged()
                                // getView() is null once the view is destroyed before the reply.
                                getView()?.findViewById<AppCompatTextView>(R.id.no_items)?.visibility =
                                    View.VISIBLE
                                rv_notification.visibility = View.GONE
                                img_delete.isEnabled=false
                            }
                        }

                    }

                    override fun onFailure(
                            call: Call<BaseRes<ArrayList<NotificationModel>>>,
                            t: Throwable
                    ) {

                    }
                })
    }

    /**
     * Tells the server the user's notifications were read, reusing the shared map with method
     * "readNotification" and the stored user id and token.
     */
    private fun notificationRead_Api(activity: Context?) {
        KtUtils.isNetworkAvailable(FacebookSdk.getApplicationContext())

        val apiService = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)

        hashmap_notification.put("method", "readNotification")
        hashmap_notification.put("user_id", prefs.getString("user_id", "").toString())

        auth_token = prefs.getString("auth_token", "").toString()
        apiService.notification(auth_token, hashmap_notification)
            .enqueue(object : Callback<BaseRes<ArrayList<NotificationModel>>> {
                override fun onResponse(
                    call: Call<BaseRes<ArrayList<NotificationModel>>>,
                    response: Response<BaseRes<ArrayList<NotificationModel>>>
                ) {

                    if (response.isSuccessful) {

                    }

                }

                override fun onFailure(
                    call: Call<BaseRes<ArrayList<NotificationModel>>>,
                    t: Throwable
                ) {

                }
            })
    }

    /**
     * Fetches the notification list and rebuilds the screen from it. For example, a result of
     * three items leaves those three in the list, enables delete and shows the RecyclerView; an
     * empty result shows the empty label instead.
     */
    private fun notificationApi(activity: Context?) {
        KtUtils.isNetworkAvailable(FacebookSdk.getApplicationContext())

        val apiService = RetrofitUtility.getRetrofitInstance().create(APIService::class.java)

        hashmap_notification.put("method", "notification_list")
        hashmap_notification.put("user_id", prefs.getString("user_id", "").toString())

        auth_token = prefs.getString("auth_token", "").toString()
        apiService.notification(auth_token, hashmap_notification)
                .enqueue(object : Callback<BaseRes<ArrayList<NotificationModel>>> {
                    override fun onResponse(
                            call: Call<BaseRes<ArrayList<NotificationModel>>>,
                            response: Response<BaseRes<ArrayList<NotificationModel>>>
                    ) {

                        if (response.isSuccessful) {

                            // Cleared on every successful reply, before the result is checked.
                            // When the result is null, nothing further runs, so the views keep
                            // their previous state.
                            arraylist.clear()
                            var res = response.body()

                            if (res?.getResult() != null) {

                                arraylist.addAll(response.body()?.getResult()!!)


                                // An empty result shows the empty label, hides the list and disables
                                // delete. The adapter is attached only when there are items.
                                if (arraylist.size == 0) {
                                    getView()?.findViewById<AppCompatTextView>(R.id.no_items)?.visibility =
                                        View.VISIBLE
                                    rv_notification.visibility = View.GONE
                                    adapter.notifyDataSetChanged()
                                    img_delete.isEnabled=false
                                } else {
                                    img_delete.isEnabled=true
                                    getView()?.findViewById<AppCompatTextView>(R.id.no_items)?.visibility =
                                        View.GONE
                                    rv_notification.visibility = View.VISIBLE
                                    // The layout manager and adapter are set again on every
                                    // non-empty reply, each time with a new vertical
                                    // LinearLayoutManager.
                                    rv_notification.layoutManager =
                                            LinearLayoutManager(
                                                    FacebookSdk.getApplicationContext(),
                                                    LinearLayoutManager.VERTICAL,
                                                    false
                                            )
                                    rv_notification.setHasFixedSize(true)
                                    rv_notification.adapter=adapter

                                }

                            }

                        }

                    }

                    override fun onFailure(
                            call: Call<BaseRes<ArrayList<NotificationModel>>>,
                            t: Throwable
                    ) {

                    }
                })
    }

    /**
     * Called with true each time the fragment is shown. The list request is sent first, then the
     * read request; both are asynchronous, so their replies can arrive in either order.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser) {
            notificationApi(activity)
            notificationRead_Api(activity)
        }
    }

}
