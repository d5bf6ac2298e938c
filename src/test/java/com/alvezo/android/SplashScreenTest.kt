package com.alvezo.android

import android.os.Looper
import com.alvezo.android.utilities.SharedPrefManager
import com.alvezo.android.view.HomeScreenActivity
import com.alvezo.android.view.SignUp
import com.alvezo.android.view.SplashScreenActivity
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

    private fun screenAfterSplash(): String {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return shadowOf(splash).nextStartedActivity.component!!.className
    }

    @Test
    fun launcherLeadsToWelcomeWhenLoggedOutAndHomeWhenLoggedIn() {
        assertEquals(SignUp::class.java.name, screenAfterSplash())
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).setString("isLogin", "true")
        assertEquals(HomeScreenActivity::class.java.name, screenAfterSplash())
    }
}
