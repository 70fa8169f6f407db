/*
 * Turns a commonmark node tree into one styled SpannableStringBuilder. render starts a visitor
 * walk over the node. Each visit method appends text to the shared stringBuilder. For emphasis,
 * headings and bullet items it records the start offset, visits the children, then spans the range
 * just written. listHolder tracks the innermost open list so list items know their kind. Line
 * breaks are written only when a node has a following sibling, so the last block gets no trailing
 * newline. Nothing clears stringBuilder, so it keeps growing across render calls.
 */
package com.obledex.app.feature.news.screen.bloc

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.text.style.TextAppearanceSpan
import com.obledex.app.core.android.text.style.EloBulletSpan
import com.obledex.app.feature.news.R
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

class NewsContentNodeRenderer(private val context: Context) : AbstractVisitor(), NodeRenderer {

    /**
     * Innermost open list, or null outside any list. Each list visit pushes a holder whose parent
     * is the previous holder and restores that parent after its children are done.
     */
    private var listHolder: ListHolder? = null
    /**
     * Output buffer that callers read after render; every visit method writes into it in document
     * order.
     */
    val stringBuilder = SpannableStringBuilder()

    /**
     * Types without an override here fall back to AbstractVisitor, which only visits their
     * children and writes no text of its own.
     */
    override fun getNodeTypes(): Set<Class<out Node>> {
        return HashSet(
            listOf(
                Document::class.java, Heading::class.java,
                Paragraph::class.java, BlockQuote::class.java, BulletList::class.java,
                FencedCodeBlock::class.java, HtmlBlock::class.java, ThematicBreak::class.java,
                IndentedCodeBlock::class.java, Link::class.java, ListItem::class.java,
                OrderedList::class.java, Image::class.java, Emphasis::class.java,
                StrongEmphasis::class.java, Text::class.java, Code::class.java, HtmlInline::class.java,
                SoftLineBreak::class.java, HardLineBreak::class.java,
            ),
        )
    }

    override fun render(node: Node) {
        node.accept(this)
    }

    /**
     * Records where the children start, then puts an italic span over exactly what they appended.
     * With INCLUSIVE_EXCLUSIVE, text inserted at the start joins the span and text at the end does
     * not. Empty children give a zero-length span.
     */
    override fun visit(emphasis: Emphasis) {
        val span = StyleSpan(Typeface.ITALIC)
        val length = this.stringBuilder.length
        this.visitChildren(emphasis)
        this.stringBuilder.setSpan(span, length, this.stringBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    /**
     * Same range technique as emphasis, with a bold style.
     */
    override fun visit(strongEmphasis: StrongEmphasis) {
        val span = StyleSpan(Typeface.BOLD)
        val length = this.stringBuilder.length
        this.visitChildren(strongEmphasis)
        this.stringBuilder.setSpan(span, length, this.stringBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    /**
     * The quote text is wrapped in guillemets, and a newline follows only if another block comes
     * after it.
     */
    override fun visit(blockQuote: BlockQuote) {
        this.stringBuilder.append('«')
        this.visitChildren(blockQuote)
        this.stringBuilder.append('»')
        writeEndOfLineIfNeeded(blockQuote)
    }

    override fun visit(bulletList: BulletList) {
        if (listHolder != null) {
            // A nested list starts on a new line.
            writeEndOfLine()
        }
        val list = BulletListHolder(listHolder, bulletList)
        listHolder = list
        visitChildren(bulletList)
        // Two conditional newlines leave a blank line after the list when a sibling follows; a
        // list that is last in its parent adds none.
        writeEndOfLineIfNeeded(bulletList)
        writeEndOfLineIfNeeded(bulletList)
        listHolder = list.parent
    }

    override fun visit(orderedList: OrderedList) {
        if (listHolder != null) {
            // A nested list starts on a new line.
            writeEndOfLine()
        }
        // This local shadows the field, so the field is assigned through this.listHolder and
        // restored from the local's parent.
        val listHolder = OrderedListHolder(listHolder, orderedList)
        this.listHolder = listHolder
        visitChildren(orderedList)
        writeEndOfLineIfNeeded(orderedList)
        this.listHolder = listHolder.parent
    }

    /**
     * Branches on a snapshot of the current holder, so items are numbered or bulleted according to
     * their innermost list.
     */
    override fun visit(listItem: ListItem) {
        when (val listHolder = listHolder) {
            is OrderedListHolder -> {
                // Writes a prefix of indent, counter, delimiter and space, for example "1. " and
                // then "2. " once increaseCounter has run for the first item.
                stringBuilder.append(listHolder.indent).append(listHolder.counter.toString()).append(listHolder.delimiter).append(" ")
                visitChildren(listItem)
                writeEndOfLineIfNeeded(listItem)
                listHolder.increaseCounter()
            }
            is BulletListHolder -> {
                // Converts 4dp and 2dp into pixels. At density 2.0 this gives 8px and 4px, and
                // toInt drops any fraction.
                val leadingMargin = (4 * context.resources.displayMetrics.density).toInt()
                val bulletMargin = (2 * context.resources.displayMetrics.density).toInt()
                val span = EloBulletSpan(leadingMargin, bulletRadius = bulletMargin)
                val length = stringBuilder.length
                visitChildren(listItem)
                // The bullet span covers everything the item's children wrote, including any
                // nested list inside the item.
                stringBuilder.setSpan(span, length, stringBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                writeEndOfLineIfNeeded(listItem)
            }
        }
    }

    override fun visit(hardLineBreak: HardLineBreak) {
        writeEndOfLineIfNeeded(hardLineBreak)
    }

    override fun visit(heading: Heading) {
        // Level 1 maps to H4 and level 2 to H5; level 3 and deeper all share H6.
        val textStyle = when (heading.level) {
            1 -> R.style.Text_H4
            2 -> R.style.Text_H5
            else -> R.style.Text_H6
        }
        // A heading that follows another node starts on a new line, on top of any newlines that
        // node already wrote.
        if (heading.previous != null) {
            stringBuilder.appendLine()
        }
        val span = TextAppearanceSpan(context, textStyle)
        val length = stringBuilder.length
        visitChildren(heading)
        stringBuilder.setSpan(span, length, stringBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Two conditional newlines leave a blank line under the heading when something follows it.
        writeEndOfLineIfNeeded(heading, ':')
        writeEndOfLineIfNeeded(heading, ':')
    }

    override fun visit(thematicBreak: ThematicBreak) {
        // No rule is drawn; a break only ends the line, and only when more content follows.
        writeEndOfLineIfNeeded(thematicBreak)
    }


    override fun visit(text: Text) {
        // The literal is appended as is, with no escaping or styling of its own.
        this.stringBuilder.append(text.literal)
    }

    override fun visit(softLineBreak: SoftLineBreak) {
        // Soft breaks become real newlines, except when the break is the last child of its parent.
        writeEndOfLineIfNeeded(softLineBreak)
    }

    override fun visit(paragraph: Paragraph) {
        visitChildren(paragraph)
        // Two newlines leave a blank line between paragraphs; the last paragraph in its parent
        // adds nothing.
        writeEndOfLineIfNeeded(paragraph)
        writeEndOfLineIfNeeded(paragraph)
    }

    /**
     * Appends a newline only if the node has a next sibling.
     */
    private fun writeEndOfLineIfNeeded(node: Node, value: Char? = null) {
        if (node.next != null) stringBuilder.appendLine()
    }

    /**
     * Unconditional newline, used so that a nested list begins on its own line.
     */
    private fun writeEndOfLine() {
        this.stringBuilder.appendLine()
    }
}
