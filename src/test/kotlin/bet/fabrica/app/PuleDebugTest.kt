package bet.fabrica.app

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.espresso.IdlingPolicies
import org.junit.Test
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class PuleDebugTest : AppTest() {
    fun roots() {
        val wmg = Class.forName("android.view.WindowManagerGlobal")
        val inst = wmg.getMethod("getInstance").invoke(null)
        val f = wmg.getDeclaredField("mViews"); f.isAccessible = true
        @Suppress("UNCHECKED_CAST") val views = f.get(inst) as List<View>
        fun walk(v: View, d: Int) {
            if (v is RootForTest) println("ROOT ${v.javaClass.simpleName} ${v.width}x${v.height} pending=${v.hasPendingMeasureOrLayout} layoutReq=${v.isLayoutRequested} attached=${v.isAttachedToWindow}")
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), d + 1)
        }
        views.forEach { println("WIN ${it.javaClass.simpleName} ${it.width}x${it.height} layoutReq=${it.isLayoutRequested}"); walk(it, 0) }
    }

    @Test
    fun debug() {
        launchLoggedIn()
        waitForText("Campeonatos")
        compose.onNodeWithContentDescription("Menu").performClick()
        waitForText("Area do Cliente")
        compose.onNodeWithText("Area do Cliente").performClick()
        waitForText("João Silva")
        IdlingPolicies.setMasterPolicyTimeout(5, TimeUnit.SECONDS)
        roots()
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("Novo cliente").performClick()
        for (i in 1..4) { compose.mainClock.advanceTimeByFrame(); ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); println("STEP $i"); roots() }
    }
}
