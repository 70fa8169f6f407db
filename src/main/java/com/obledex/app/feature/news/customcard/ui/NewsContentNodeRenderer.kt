/*
 * Turns a commonmark node tree into a single styled Compose AnnotatedString. render hands each
 * node to its matching visit overload, which appends to one shared builder and wraps children in
 * span or paragraph styles. Node types without an override fall back to the base visitor, which
 * only walks their children. List visits push a holder onto a parent-linked chain in listHolder
 * and pop it afterward, so item visits know the list kind and numbering. Read string after
 * rendering.
 */
package com.obledex.app.feature.news.customcard.ui

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextIndent
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp

import com.obledex.app.compose.ui.EloTypography

import org.commonmark.internal.renderer.text.BulletListHolder
import org.commonmark.internal.renderer.text.ListHolder
import org.commonmark.internal.renderer.text.OrderedListHolder
import org.commonmark.node.AbstractVisitor
import org.commonmark.node.BlockQuote
import org.commonmark.node.BulletList
import org.commonmark.node.Code
import org.commonmark.node.Document
import org.commonmark.node.Emphasis
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Heading
import org.commonmark.node.HtmlBlock
import org.commonmark.node.HtmlInline
import org.commonmark.node.Image
import org.commonmark.node.IndentedCodeBlock
import org.commonmark.node.Link
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.StrongEmphasis
import org.commonmark.node.Text
import org.commonmark.node.ThematicBreak
import org.commonmark.renderer.NodeRenderer

class NewsContentNodeRenderer(private val typography: EloTypography) : AbstractVisitor(), NodeRenderer {

    /**
     * Innermost open list, or null outside any list. A nested list's holder links to the enclosing
     * list through parent.
     */
    private var listHolder: ListHolder? = null

    /**
     * Shared by every visit and never cleared, so one instance accumulates all nodes rendered
     * through it.
     */
    private val stringBuilder = AnnotatedString.Builder()

    /**
     * Built fresh from the builder on each access, so reading it mid-render returns only the text
     * appended so far.
     */
    val string: AnnotatedString
        get() = stringBuilder.toAnnotatedString()

    override fun getNodeTypes(): Set<Class<out Node>> {
        return HashSet(
            listOf(
                Document::class.java,

                Heading::class.java,

                Paragraph::class.java,

                BlockQuote::class.java,

                BulletList::class.java,

                FencedCodeBlock::class.java,

                HtmlBlock::class.java,

                ThematicBreak::class.java,

                IndentedCodeBlock::class.java,

                Link::class.java,

                ListItem::class.java,

                OrderedList::class.java,

                Image::class.java,

                Emphasis::class.java,

                StrongEmphasis::class.java,

                Text::class.java,

                Code::class.java,

                HtmlInline::class.java,

                SoftLineBreak::class.java,

                HardLineBreak::class.java
            )
        )
    }

    override fun render(node: Node) {
        node.accept(this)
    }

    //Inline Nodes

    override fun visit(emphasis: Emphasis) {
        // The italic span covers exactly the children appended inside this block. Nested strong
        // emphasis stacks bold on top of it.
        stringBuilder.withStyle(SpanStyle(fontStyle = FontStyle.Italic)) {
            visitChildren(emphasis)
        }
    }

    override fun visit(strongEmphasis: StrongEmphasis) {
        stringBuilder.withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
            visitChildren(strongEmphasis)
        }
    }

    //Block Nodes

    override fun visit(blockQuote: BlockQuote) {
        // Wraps the quote's content between two fixed characters rather than applying a style. A
        // newline follows only when another sibling comes after the quote.
        stringBuilder.append((171).toChar())

        visitChildren(blockQuote)

        stringBuilder.append((187).toChar())

        writeEndOfLineIfNeeded(blockQuote)
    }

    override fun visit(bulletList: BulletList) {
        // A nested bullet list breaks the line first. Together with the unconditional newline
        // below, a nested list therefore gets two line feeds before its first bullet.
        if (listHolder != null) writeEndOfLine()

        listHolder = BulletListHolder(listHolder, bulletList)

        writeEndOfLine()

        visitChildren(bulletList)

        writeEndOfLineIfNeeded(bulletList, "\n")

        // Pops back to the enclosing list, or to null for a top-level list.
        listHolder = if (listHolder?.parent != null) listHolder?.parent else null
    }

    override fun visit(orderedList: OrderedList) {
        // Unlike bullet lists, a top-level ordered list writes no leading newline; only a nested
        // one breaks the line first.
        if (listHolder != null) writeEndOfLine()

        listHolder = OrderedListHolder(listHolder, orderedList)

        visitChildren(orderedList)

        writeEndOfLineIfNeeded(orderedList)

        listHolder = if (listHolder?.parent != null) listHolder?.parent else null
    }

    override fun visit(listItem: ListItem) {
        listHolder?.run {
            when (this) {
                is OrderedListHolder -> {
                    // Each item's prefix is indent, number, delimiter and a space. For a list
                    // starting at 3 with '.', the items read "3. " and "4. ", because the counter
                    // is bumped after each item.
                    stringBuilder.append(indent)

                    stringBuilder.append(counter.toString())

                    stringBuilder.append(delimiter)

                    stringBuilder.append(" ")

                    visitChildren(listItem)

                    // Items are separated by one newline. The last item has no next sibling, so
                    // nothing is appended after it.
                    writeEndOfLineIfNeeded(listItem)

                    increaseCounter()
                }

                is BulletListHolder -> {
                    // Wrapped lines start 19sp in, against 10sp for the first line, so
                    // continuation text lines up under the item's text rather than under the
                    // bullet.
                    val paragraphStyle = ParagraphStyle(
                        textIndent = TextIndent(
                            firstLine = 10.sp,
                            restLine = 19.sp
                        )
                    )

                    stringBuilder.withStyle(paragraphStyle) {
                        stringBuilder.append("\u2022 ")

                        visitChildren(listItem)

                        //Write end of the line of BulletList

                        if (listItem.next !is ListItem) writeEndOfLineIfNeeded(listItem)
                    }
                }
            }
        }
    }

    override fun visit(hardLineBreak: HardLineBreak) {
        // Becomes a plain newline, and only when more inline content follows in the same parent.
        writeEndOfLineIfNeeded(hardLineBreak)
    }

    override fun visit(heading: Heading) {
        // Levels 1 to 6 map to progressively smaller theme styles, with 5 and 6 sharing button.
        // Any other level falls back to h6.
        val textStyle = when (heading.level) {
            1 -> typography.h4

            2 -> typography.h5

            3 -> typography.h6

            4 -> typography.subtitle2

            5 -> typography.button

            6 -> typography.button

            else -> typography.h6
        }

        stringBuilder.withStyle(textStyle.toSpanStyle()) {
            visitChildren(heading)
        }

        // A heading followed by a sibling gets a blank line (two newlines), unless that sibling is
        // a bullet list.
        writeEndOfLineIfNeeded(heading, "\n\n")
    }

    override fun visit(thematicBreak: ThematicBreak) {
        writeEndOfLineIfNeeded(thematicBreak)
    }

    override fun visit(text: Text) {
        // The literal is appended verbatim; any styling comes from withStyle blocks opened by
        // ancestor visits.
        stringBuilder.append(text.literal)
    }

    override fun visit(softLineBreak: SoftLineBreak) {
        // Handled exactly like a hard break, so it becomes a newline rather than a space.
        writeEndOfLineIfNeeded(softLineBreak)
    }

    override fun visit(paragraph: Paragraph) {
        visitChildren(paragraph)

        val nextNode = paragraph.next

        // When a bullet list follows, nothing is written here, because the list's own visit
        // already starts a new line.
        if (nextNode is BulletList) {
            //Not write end of the line in order not to make an empty line above BulletList
        } else {
            //If need, write end of the line. One line below top-level paragraphs.

            if (paragraph.parent != null && paragraph.parent !is Document) return

            // Only top-level paragraphs reach this call, since nested ones in list items or quotes
            // returned above. They get a blank line before their next sibling; the document's last
            // paragraph gets none.
            writeEndOfLineIfNeeded(paragraph, "\n\n")
        }
    }

    private fun writeEndOfLineIfNeeded(node: Node, lineFeed: String = "\n") {
        // Appends lineFeed only between siblings. Nothing is written after a last child, or before
        // a bullet list, which writes its own leading newline.
        node.next?.run {
            if (this is BulletList) return@run

            stringBuilder.append(lineFeed)
        }
    }

    private fun writeEndOfLine() {
        stringBuilder.append("\n")
    }
}
