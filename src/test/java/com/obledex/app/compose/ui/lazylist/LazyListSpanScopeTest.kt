/*
 * Runs the span-scope builder against a LazyListScope that only records each emitted item's key
 * and contentType. Each packed row arrives as one keyless item whose contentType joins its
 * members' types. The first test traces packing across a header, two row blocks and a footer. The
 * second expects IllegalArgumentException when an item is wider than its row.
 */
package com.obledex.app.compose.ui.lazylist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import com.obledex.app.compose.ui.WindowHeightSizeClass
import com.obledex.app.compose.ui.WindowSizeClass
import com.obledex.app.compose.ui.WindowWidthSizeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The span rows that the games and shop lists are built of: items packed in order, a row at most maxLineSpan wide. */
class LazyListSpanScopeTest {
	/** The list's items as LazyColumn gets them: (key, contentType); a row's contentType joins its items' types. */
	private class RecordingScope : LazyListScope {
		val added = mutableListOf<Pair<Any?, Any?>>()

		override fun item(key: Any?, contentType: Any?, content: @Composable LazyItemScope.() -> Unit) {
			// The content lambda never runs, so only the key and type pairs are compared.
			added += key to contentType
		}

		override fun stickyHeader(key: Any?, contentType: Any?, content: @Composable LazyItemScope.() -> Unit) {
			error("not used by the span scope")
		}
	}

	private val compact = WindowSizeClass(WindowWidthSizeClass.Compact, WindowHeightSizeClass.Compact)

	@Test
	fun itemsFillRowsInOrderAndARowThatWouldOverflowIsClosedFirst() {
		val scope = RecordingScope()
		lazyListSpanScope(scope, compact) {
			item(key = "header", contentType = "h") {}
			// With maxLineSpan 3: a(1)+b(2)=3 fills a row. c+d=2, and e(2) would make 4, so cd
			// closes. f(3) would push e past 3, so e stands alone. f fills its own row, and g
			// closes at the block's end.
			rows(provider = { _, _ -> }, maxLineSpan = 3) {
				item(contentType = "a", spanCount = 1) {}
				item(contentType = "b", spanCount = 2) {}
				item(contentType = "c", spanCount = 1) {}
				item(contentType = "d", spanCount = 1) {}
				item(contentType = "e", spanCount = 2) {}
				item(contentType = "f", spanCount = 3) {}
				item(contentType = "g", spanCount = 1) {}
			}
			// An empty block emits no row, so footer follows g directly.
			rows(provider = { _, _ -> }, maxLineSpan = 3) {}
			item(key = "footer", contentType = "h") {}
		}
		assertEquals(
			listOf("header" to "h", null to "ab", null to "cd", null to "e", null to "f", null to "g", "footer" to "h"),
			scope.added,
		)
	}

	@Test
	fun anItemWiderThanTheRowIsRefused() {
		assertThrows(IllegalArgumentException::class.java) {
			lazyListSpanScope(RecordingScope(), compact) {
				rows(provider = { _, _ -> }, maxLineSpan = 2) {
					item(spanCount = 3) {}
				}
			}
		}
	}
}
