package com.huawei.support.icslite.common.resources.messages;

import com.huawei.support.icscbb.log.common.service.CodeCCUtils;
import com.huawei.support.icscbb.log.lite.adapter.CommonLogger;
import com.huawei.support.icscbb.log.lite.adapter.CommonLoggerFactory;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;

/**
 * Dialog message whose HTML text may hold links (for example a mailto link); a clicked link is
 * opened by the desktop.
 */
public class MessageWithLink extends JEditorPane {
    private static final long serialVersionUID = 1L;

    private static final CommonLogger LOG = CommonLoggerFactory.getLogger(MessageWithLink.class);

    /**
     * Message with link.
     *
     * @param htmlBody message text, may contain HTML anchors
     */
    public MessageWithLink(String htmlBody) {
        super("text/html", "<html><body style=\"" + getLabelStyle() + "\">" + htmlBody + "</body></html>");
        setEditable(false);
        setBorder(null);
        setOpaque(false);
        addHyperlinkListener(event -> {
            if (HyperlinkEvent.EventType.ACTIVATED.equals(event.getEventType()) && event.getURL() != null) {
                try {
                    Desktop.getDesktop().browse(event.getURL().toURI());
                } catch (IOException | URISyntaxException | UnsupportedOperationException e) {
                    CodeCCUtils.INSTANCE.errorLog(LOG, "Open message link failed.", e);
                }
            }
        });
    }

    private static String getLabelStyle() {
        // Same font as an option pane label, so the message looks like plain dialog text.
        JLabel label = new JLabel();
        return "font-family:" + label.getFont().getFamily() + ";font-size:" + label.getFont().getSize() + "pt;";
    }
}
