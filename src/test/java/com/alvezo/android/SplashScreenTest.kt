/*
 * Checks which screen the splash screen opens once its three-second delay has passed, depending on
 * the stored login flag and on an incoming link, including when the link lookup fails or a link
 * parameter has no value. Each case builds a new splash activity and reads the first screen it
 * starts.
 */
package com.alvezo.android

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.view.HomeScreenActivity
import com.alvezo.android.view.ProductDetailActivity
import com.alvezo.android.view.SignUp
import com.alvezo.android.view.SplashScreenActivity
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {

    /**
     * The link, if given, becomes the intent's data uri; idling the looper for 3 s of clock time
     * lets the delayed navigation run before the started screen is read.
     */
    private fun screenAfterSplash(link: String? = null): String {
        val open = Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity::class.java).setData(link?.let(Uri::parse))
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, open).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun launcherLeadsToWelcomeWhenLoggedOutAndHomeWhenLoggedIn() {
        // With no login flag stored the welcome screen opens; once isLogin is "true" the home
        // screen opens instead.
        assertEquals(SignUp::class.java.name, screenAfterSplash())
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).setString("isLogin", "true")
        assertEquals(HomeScreenActivity::class.java.name, screenAfterSplash())
    }

    @Test
    fun aFailedLinkLookupOrALinkParameterWithoutValueStillLeadsOn() {
        // The forced lookup failure is cleared in finally, so the later calls in this test get a
        // normal lookup.
        FirebaseDynamicLinks.failForTest(IllegalStateException("no network"))
        try { assertEquals(SignUp::class.java.name, screenAfterSplash()) } finally { FirebaseDynamicLinks.failForTest(null) }
        // A "type" parameter without a value still leads on; while logged out, that means SignUp.
        assertEquals(SignUp::class.java.name, screenAfterSplash("https://shop.example/?type&id=5"))
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).setString("isLogin", "true")
        // Logged in, type=product opens the product detail even though id has no value.
        assertEquals(ProductDetailActivity::class.java.name, screenAfterSplash("https://shop.example/?type=product&id"))
    }
}
