/*
 * The start command (README): runs the app under Robolectric against the backend stand-in, prints
 * the text of the first screen and writes a screenshot to target/start-screen.png. Its name keeps it
 * out of the test run; `mvn test -Dtest=StartApp` runs it.
 */
package tech.dorbevex.retailer

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import tech.dorbevex.retailer.testing.AppTest

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        launch()
        compose.waitForIdle()
        val lines = mutableListOf<String>()
        fun collect(node: SemanticsNode) {
            // The closed drawer is composed too, off the screen's left edge.
            if (node.boundsInWindow.right <= 0f) return
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { lines += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotEmpty()) lines += it.text }
            node.children.forEach(::collect)
        }
        collect(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("---- first screen ----")
        lines.forEach(::println)
        val file = File("target/start-screen.png")
        scenario!!.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("screenshot: ${file.absolutePath}")
    }
}
