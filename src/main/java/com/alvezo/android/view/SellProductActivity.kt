/*
 * Lets a seller collect up to five product photos in a two-column grid and passes them, with
 * listing fields taken from the starting intent, on to Sellitem2Activity. myarrayList backs the
 * grid: entry 0 is an empty add cell, so real images sit at indices 1 to 5 and cover_image holds
 * the starred entry's index minus one, as a string. onItemClick at position 0 asks for
 * permissions, then openCamera shoots to a file named by ts, performCrop sends that file to a crop
 * activity, and the PIC_CROP result is scaled, rotated and saved by storeImageTosdCard, which
 * appends it. Clicks on other cells open a multi-image album picker whose paths are appended
 * directly. Additions star the first image when no cover is set, and removals re-derive the cover
 * from the star flags.
 */
package com.alvezo.android.view

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alvezo.android.R
import com.alvezo.android.adapter.GalleryAdapter
import com.alvezo.android.model.DataModel
import com.alvezo.android.utilities.PermissionsUtil
import com.darsh.multipleimageselect.activities.AlbumSelectActivity
import com.darsh.multipleimageselect.models.Image

import java.io.File
import java.io.FileOutputStream
import java.sql.Timestamp

class SellProductActivity : AppCompatActivity(), GalleryAdapter.ItemListener {

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: GalleryAdapter
    val requestCode = 20
    var position: Int = 0
    lateinit var btn_next: Button
    /**
     * Request code for the camera intent; onActivityResult only matches it together with
     * RESULT_OK.
     */
    protected val CAMERA_REQUEST: Int = 0

    /**
     * Set by onItemRemoved to 5 minus the position it is given; a value of 5 clears the cover.
     */
    internal var remaining_images: Int = 5
    lateinit var bitmap: Bitmap
    lateinit var photoFile: File
    /**
     * Zero-based index of the cover among real images, e.g. "1" for myarrayList[2]; "" means no
     * cover. Sent on as the cover_image extra.
     */
    internal var cover_image = ""
    lateinit var back_button: ImageView
    lateinit var nested_scroll: NestedScrollView

    private lateinit var permissionsUtil: PermissionsUtil

    internal var page=""
    internal var getItem_id = ""
    internal var productdetail=""
    /**
     * Grid data; after onCreate, index 0 is the add cell with an empty image, so size 1 means no
     * photos and size 6 means the five-photo cap.
     */
    internal var myarrayList : ArrayList<DataModel> = ArrayList()
    internal var images_url_arraylist : ArrayList<String> = ArrayList()
    internal var image_path_arraylist : ArrayList<String> = ArrayList()

    internal var item_category=""
    internal var name_s=""
    internal var item_condition_s=""
    internal var price_actual=""
    internal var is_negotiable=""
    internal var description_s=""

    val PIC_CROP = 22
    var selectedImagePath: String =""
    /**
     * File name for the camera output, set in openCamera; the camera result looks for a file with
     * exactly this name and storeImageTosdCard reuses it for the saved copy.
     */
    var ts: String=""
    var cropPos: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.alvezo.android.R.layout.activity_sell_product)
        permissionsUtil = PermissionsUtil(this)
        initializeview()
        myarrayList.clear()

        getIntentData()

        try
        {
            // An absent extra gives null, and Kotlin's toString on null yields "null", so only the
            // exact value "productdetail" enables the editing path.
            productdetail=intent.getSerializableExtra("productdetail").toString()
            if (productdetail == "productdetail") {
                // The passed images get their first entry starred and cover "0"; the add cell
                // inserted below shifts that entry to index 1, which matches cover "0". A failed
                // cast lands in the catch and leaves the list empty.
                myarrayList =
                    intent.getSerializableExtra("imagesarray") as ArrayList<DataModel>
                Log.e("debug url size",myarrayList.size.toString())

                if (myarrayList.size > 0){
                    myarrayList.get(0).starSet=true
                    cover_image = "0"
                }
            }
        }
        catch (e: Exception){
            e.printStackTrace()
        }

        // First grid cell is the "add image" placeholder
        myarrayList.add(0, DataModel(false, ""))

        adapter = GalleryAdapter(this, myarrayList, this@SellProductActivity, GalleryAdapter.CropListener {

        })
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter

        btn_next.setOnClickListener(View.OnClickListener {

            // Only the add cell is present, so there is nothing to send.
            if (myarrayList.size==1)
            {
                Toast.makeText(
                    this@SellProductActivity,
                    "Please select image",
                    Toast.LENGTH_SHORT
                ).show()
            }
            else
            {
                images_url_arraylist.clear()
                image_path_arraylist.clear()
                // The add cell's empty image is skipped; any image string containing "http" counts
                // as a remote URL and anything else as a local file path.
                for (i in 0 until myarrayList.size)
                {
                    if (myarrayList.get(i).image!="")
                    {
                        if (myarrayList.get(i).image.contains("http"))
                        {
                            images_url_arraylist.add(myarrayList.get(i).image)
                            Log.e("debug url intent",images_url_arraylist.size.toString())
                        }
                        else
                        {
                            image_path_arraylist.add(myarrayList.get(i).image)
                            Log.e("debug imagepath intent",image_path_arraylist.size.toString())
                        }
                    }

                }
                val intent = Intent(applicationContext, Sellitem2Activity::class.java)
                // The full list, add cell included, is sent alongside the split URL and path
                // lists.
                intent.putExtra("imges_array", myarrayList)
                intent.putExtra("cover_image", cover_image)
                intent.putExtra("imageurl", images_url_arraylist)
                intent.putExtra("imagepath", image_path_arraylist)
                intent.putExtra("getItem_id", getItem_id)
                intent.putExtra("page", page)
                intent.putExtra("productdetail", productdetail)
                intent.putExtra("item_category", item_category)
                intent.putExtra("name_s", name_s)
                intent.putExtra("item_condition_s", item_condition_s)
                intent.putExtra("price_actual", price_actual)
                intent.putExtra("is_negotiable", is_negotiable)
                intent.putExtra("description_s", description_s)
                Log.e("debug cover_image ",cover_image)
                startActivity(intent)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        try
        {

            // Result of the album picker started with code 2000 in onItemClick; each returned path
            // becomes an unstarred entry at the end of the grid.
            if (requestCode == 2000 && resultCode == RESULT_OK && data != null) {
                val selectedImages = data.getParcelableArrayListExtra<Image>("images")

                val selectedPaths = StringBuilder()
                Log.e("debug image size",selectedImages.size.toString())
                for (i in selectedImages.indices) {
                    selectedPaths.append(selectedImages[i].path)
                        myarrayList.add(DataModel(false,selectedImages[i].path))
                        adapter.notifyDataSetChanged()
                }
                default_cover_image_selection()
            }

            else if (resultCode == RESULT_OK && requestCode == CAMERA_REQUEST)
            {
                val path = Environment.getExternalStorageDirectory().toString()
                photoFile = File(path)

                // The captured photo is stored under the timestamp name chosen in openCamera()
                for (candidate in photoFile.listFiles())
                {
                    if (candidate.name == ts) {

                        photoFile = candidate
                        val uri = Uri.fromFile(photoFile.absoluteFile)
                        performCrop(uri)
                        break
                    }
                }
                // If no file matched ts, photoFile is still the storage directory. That directory exists,
                // so this return does not fire in that case.
                if (!photoFile.exists())
                {
                    return
                }
            }

            // This is checked after the camera branch, not as an else, so a crop result reaches
            // this block. It reads photoFile, which is the file found in the camera step.
            if (requestCode == PIC_CROP)
            {
                try
                {
                    Log.e("image----","PIC_CROP")
                    // photoFile is the file the crop activity wrote back into, as set up in
                    // performCrop.
                    bitmap = BitmapFactory.decodeFile(photoFile.absolutePath)
                }
                catch (e: Exception)
                {
                    e.printStackTrace()
                    return
                }


                try
                {
                    // Scales to a fixed 400 x 400 without keeping the aspect ratio; the crop
                    // request asked for a 1:1 area.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 400, 400, true)
                    var rotate = 0f
                    try
                    {
                        val exif = ExifInterface(photoFile.absolutePath)
                        val orientation = exif.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                        // Only the three pure rotations are mapped; any other EXIF orientation, or
                        // a failed read, leaves rotate at 0 and the bitmap is copied unrotated.
                        when (orientation) {
                            ExifInterface.ORIENTATION_ROTATE_270 -> rotate = 270f
                            ExifInterface.ORIENTATION_ROTATE_180 -> rotate = 180f
                            ExifInterface.ORIENTATION_ROTATE_90 -> rotate = 90f
                        }
                    }
                    catch (e: Exception) {
                        e.printStackTrace()
                    }

                    val matrix = Matrix()
                    matrix.postRotate(rotate)
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                    // Saving also appends the image to the grid and may make it the cover.
                    storeImageTosdCard(bitmap)

                }
                catch (e1: Exception)
                {
                    e1.printStackTrace()
                }
            }

        }
        catch (ex: Exception)
        {
            Log.e("error",ex.printStackTrace().toString())
        }
    }

    override fun onItemClick(pos: Int)
    {
        position = pos
        if(pos == 0){

            // Six entries is the add cell plus five images, so no more may be added.
            if(myarrayList.size == 6)
            {
                Toast.makeText(
                    this,
                    "You cannot select more than 5 images!",
                    Toast.LENGTH_SHORT
                ).show()
            }

            else
            {
                // Camera capture runs only after the permission step reports success.
                requestCameraPermission()
            }
        }
        else {

            if(myarrayList.size != 6)
            {
                val intent = Intent(this, AlbumSelectActivity::class.java)
                // The limit equals the free slots: three images give size 4, and 6 - 4 = 2.
                intent.putExtra("limit", 6 - myarrayList.size)
                startActivityForResult(intent, 2000)
            }
        }
    }

    override fun onCoverImageClick(position:Int)
    {
        // Position 0 is the add cell and never becomes the cover; otherwise grid position 3 stores
        // "2". Only cover_image changes here, not the star flags.
        if (position!=0)
        {
            this.cover_image=(position-1).toString()
            Log.e("debug cover_image",cover_image)
        }
    }

    override fun onItemRemoved(position: Int,clickedPosition:Int)
    {
         // E.g. a reported position of 0 gives 5 and clears the cover; remove_cover_image then
         // recomputes cover_image from the star flags either way.
         remaining_images=5-position
        Log.e("debug remaining image",remaining_images.toString())
        if (this.remaining_images==5)
        {
            cover_image=""
        }
        remove_cover_image(clickedPosition)
    }

    /**
     * After a removal the cover is the index of the starred image among the real images. When the
     * starred image was removed, the first remaining image is starred; with none left it is empty.
     */
    private fun remove_cover_image(position:Int){
        // indexOfFirst returns -1 when nothing is starred, and index 0 is the add cell, so both
        // count as no cover. Example: [add, A, B starred] gives starred 2 and cover "1"; [add, A]
        // with no star stars A and gives "0".
        var starred = myarrayList.indexOfFirst { it.starSet }
        if (starred < 1 && myarrayList.size > 1) {
            myarrayList[1].starSet = true
            starred = 1
        }
        cover_image = if (starred < 1) "" else (starred - 1).toString()
        adapter.notifyDataSetChanged()
    }

    private fun requestCameraPermission(){
        // openCamera runs only when the listener reports isGranted; a denial leaves the grid
        // unchanged.
        permissionsUtil.askPermissions(
            this, PermissionsUtil.STORAGE, PermissionsUtil.CAMERA,
            object : PermissionsUtil.PermissionListener {
                override fun onPermissionResult(isGranted: Boolean) {
                    if (isGranted) {
                        openCamera()
                    }
                }
            }
        )
    }

    private fun openCamera(){
        val builder = StrictMode.VmPolicy.Builder()
        StrictMode.setVmPolicy(builder.build())
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // toInt keeps only the low 32 bits of the millisecond clock before Timestamp formats it;
        // ts only has to be a name shared by the camera and storage steps.
        val timestamp = System.currentTimeMillis().toInt()
        ts = Timestamp(timestamp.toLong()).toString()

        Log.e("timestamp", ts)

        val file = File(Environment.getExternalStorageDirectory(), ts)
        Log.e("image->",file.toString())
        // The camera writes the full-size photo to this file in the external storage root, where
        // the CAMERA_REQUEST result finds it by name.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file))
        startActivityForResult(cameraIntent, CAMERA_REQUEST)
    }

    private fun default_cover_image_selection(){
        // Acts only when no cover is set, and reads myarrayList[1], so at least one real image
        // must already be in the list.
        if (this.cover_image=="")
        {
            myarrayList.get(1).starSet=true
            this.cover_image="0"
            adapter.notifyDataSetChanged()
        }
    }

    private fun getIntentData(){
        // page and getItem_id are read as Serializable extras and turned into strings; the listing
        // fields are read as string extras. Any absent key keeps its "" default, and all of them
        // are passed on by the next button.
        if (intent.getSerializableExtra("page") != null)
        {
            page= intent.getSerializableExtra("page")!!.toString()
            Log.e("debug page",page)
        }

        if(intent.getSerializableExtra("getItem_id") != null){
            getItem_id= intent.getSerializableExtra("getItem_id")!!.toString()
        }

        if (intent.getStringExtra("item_category")!=null)
        {
            item_category=  intent.getStringExtra("item_category")!!

        }

        if (intent.getStringExtra("name_s")!=null)
        {
            name_s=  intent.getStringExtra("name_s")

        }

        if (intent.getStringExtra("item_condition_s")!=null)
        {
            item_condition_s=  intent.getStringExtra("item_condition_s")

        }

        if (intent.getStringExtra("price_actual")!=null)
        {
            price_actual=  intent.getStringExtra("price_actual")

        }

        if (intent.getStringExtra("is_negotiable")!=null)
        {
            is_negotiable=  intent.getStringExtra("is_negotiable")

        }

        if (intent.getStringExtra("description_s")!=null)
        {
            description_s=  intent.getStringExtra("description_s")

        }
    }

    private fun initializeview(){
        recyclerView = findViewById(com.alvezo.android.R.id.recyclerview)
        // Focus is taken from the grid and given to the temp view, so the grid does not hold
        // initial focus.
        findViewById<View>(R.id.recyclerview).isFocusable = false
        findViewById<View>(com.alvezo.android.R.id.temp).requestFocus()
        btn_next = findViewById(com.alvezo.android.R.id.btn_next)
        nested_scroll = findViewById(R.id.nested_scroll)
        back_button = findViewById(R.id.back_button)
        // Closes this screen without passing anything on.
        back_button.setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        Log.e("debug_cover_image ",cover_image)
        Log.e("debug_arraylsit ",myarrayList.size.toString())
    }

    private fun performCrop(picUri: Uri)
    {

        try
        {
            // Grants the package named here read and write access to the photo's Uri before the
            // crop intent is sent.
            grantUriPermission("com.android.camera", picUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)

            val cropIntent = Intent("com.android.camera.action.CROP")

            cropIntent.setDataAndType(picUri, "image/*")
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

            cropIntent.putExtra("crop", "true")
            // Asks for a square crop area with a 1024 x 1024 output.
            cropIntent.putExtra("aspectX", 1)
            cropIntent.putExtra("aspectY", 1)
            cropIntent.putExtra("outputX", 1024)
            cropIntent.putExtra("outputY", 1024)
            cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            cropIntent.putExtra("noFaceDetection", true)

            cropIntent.putExtra("return-data", true)
            // The crop output goes back to the same file, which is why the PIC_CROP branch decodes
            // photoFile.
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri)

            // The result returns with PIC_CROP, which onActivityResult handles after the camera
            // branch.
            startActivityForResult(cropIntent, PIC_CROP)
        }
        catch (anfe: ActivityNotFoundException)
        {
            // With no crop activity the toast is shown and the photo is never added, since only
            // the PIC_CROP result appends it.
            Toast
                .makeText(this, "Whoops - your device doesn't support the crop action!", Toast.LENGTH_SHORT)
                .show()
        }

    }

    private fun storeImageTosdCard(processedBitmap: Bitmap): String
    {
        try
        {
            val extStorageDirectory = Environment.getExternalStorageDirectory().absolutePath.toString()
            // Saved images go to an app folder under external storage; mkdirs creates it if needed
            // and does nothing when it exists.
            val myDir = File("$extStorageDirectory/app/")

            myDir.mkdirs()

            // The name reuses ts, so saving again with the same ts deletes and replaces the
            // earlier file.
            val fname = "$ts.jpg"

            Log.e("imge_name",fname)

            val file = File(myDir, fname)
            if (file.exists())
            {
                file.delete()
                file.createNewFile()
            }
            else
            {
                file.createNewFile()
            }
            try
            {
                val out = FileOutputStream(file)

                // Encodes as lossless PNG, for which the quality value 100 is ignored.
                processedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
                out.close()

                println(
                    "size ===>>> " + (file.length() / 1024).toString().toInt()
                )
                println("file.length() ===>>> " + file.length())

                selectedImagePath = file.absolutePath

                Log.e("selectedImagePath",selectedImagePath)

                // Appended unstarred at the end, then default_cover_image_selection stars it only
                // if no cover exists yet.
                myarrayList.add(DataModel(false,selectedImagePath))
                Log.e("path-----",myarrayList.size.toString())
                adapter.notifyDataSetChanged()

                default_cover_image_selection()

            }
            catch (e: Exception) {
                e.printStackTrace()
            }

        }
        catch (e: Exception) {
            e.printStackTrace()
        }

        // On failure this returns the path from the last successful save, or "" if there was none.
        return selectedImagePath

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Hands the system's result to the same PermissionsUtil instance that
        // requestCameraPermission used to ask.
        permissionsUtil.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
