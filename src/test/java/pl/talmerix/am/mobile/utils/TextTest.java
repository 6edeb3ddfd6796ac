/*
 * Tests of UIUtils' screen-reader helpers and of TextTools' text conversions. The first test
 * builds a plain activity with a single label, attaches the delegate from UIUtils and reads the
 * accessibility node info that a screen reader would get. It then enables the shadowed
 * AccessibilityManager to capture the event sent by an announcement. The other tests compare
 * TextTools output with exact strings, so spacing and punctuation matter.
 */
package pl.talmerix.am.mobile.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.talmerix.am.mobile.AppTest;

public class TextTest extends AppTest {

    @Test
    public void screenReaderHearsBrandWordAndAnnouncements() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        TextView label = new TextView(activity);
        label.setText("Welcome to AudioMovie");
        root.addView(label);
        activity.setContentView(root);
        // After the delegate is attached, the label's content description reads the brand word
        // rewritten and all text in lower case, while its visible text is unchanged.
        UIUtils.attachTBDelegate(root);
        // Lays out the root with a size before the node info is built.
        root.layout(0, 0, 200, 200);
        AccessibilityNodeInfo info = label.createAccessibilityNodeInfo();
        assertEquals("welcome to show companion", info.getContentDescription().toString());
        // Text without the brand word comes back from convertTextForTB unchanged.
        assertEquals("Plain Text", UIUtils.convertTextForTB(root, "Plain Text"));

        AccessibilityManager manager = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // The manager is switched on before announceTB, so the sent event can be read from the
        // shadow.
        shadowOf(manager).setEnabled(true);
        UIUtils.announceTB(activity, "Code scanned");
        assertEquals("Code scanned", shadowOf(manager).getSentAccessibilityEvents().get(0).getText().get(0).toString());
    }

    @Test
    public void textToolsConvertText() {
        // Tags are stripped and entities decoded: the low and right double quotes become plain
        // '"', the non-breaking space a space, and the acute o "ó".
        assertEquals("Tom said \"hi\" ó", TextTools.clearTags("<b>Tom</b> said &bdquo;hi&rdquo;&nbsp;&oacute;"));
        // The output is wrapped in speak; p loses its attributes, <eos> ends a sentence with ". ",
        // the empty i disappears, and the paragraph's text is wrapped in s.
        assertEquals("<speak><p><s>One. Two</s></p></speak>", TextTools.prepareTextForTTS("<p class=\"x\">One<eos>Two<i></i></p>"));
        // With false, the link is replaced by its href with a space on each side, the "&amp;x;"
        // text is dropped, and "\r\n" becomes "\n".
        assertEquals("see  http://a.b \nnow", TextTools.parseHtmlMarkups("see <b><a href=\"http://a.b\">link</a></b>&amp;x;\r\nnow", false));
        assertEquals("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body>x</body></html>",
                TextTools.wrapWithHtml("x"));
    }

    @Test
    public void speechKeepsSpeechTagsAndTurnsListsIntoSentences() {
        // List items are merged into one sentence with a space before each item; prosody is kept
        // as written, and substitution becomes sub with the same alias.
        assertEquals("<speak><s> a b</s><prosody rate=\"slow\">c</prosody><sub alias=\"d\">e</sub></speak>",
                TextTools.prepareTextForTTS("<ul><li>a<li>b</ul><prosody rate=\"slow\">c</prosody><substitution alias=\"d\">e</substitution>"));
    }
}
