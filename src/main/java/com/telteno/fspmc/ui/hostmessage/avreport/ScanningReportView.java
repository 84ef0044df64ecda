/*
 * Fits the generic host-message view to scanning reports. The base class gets the AV_REPORTS type
 * and the "av.report" key, and this subclass says how reports are fetched, acknowledged, deleted,
 * described and drawn. Fetching, acknowledging and deleting all go through getHostMessagesBean(),
 * and the viewer built by createViewer gets that same bean. So the list, the actions and the
 * detail pane all work against one HostMessages object.
 */
package com.telteno.fspmc.ui.hostmessage.avreport;

import com.telteno.common.awt.table.item.AbstractItemProperty;
import com.telteno.common.awt.table.item.ItemProperty;
import com.telteno.common.util.ResourceUtils;
import com.telteno.commons.java.spring.remoting.streaming.StreamedObjectsUtils;
import com.telteno.fsa.message.MessageGroup;
import com.telteno.fspmc.FspmcApi;
import com.telteno.fspmc.ui.GuiMode;
import com.telteno.fspmc.ui.hostmessage.HostMessageRenderingCustomizer;
import com.telteno.fspmc.ui.hostmessage.HostMessageType;
import com.telteno.fspmc.ui.hostmessage.HostMessageView;
import com.telteno.fspms.api.hostmessage.HostMessagesQuery;
import com.telteno.fspms.api.hostmessage.ScanningReport;

import java.util.List;

import org.w3c.dom.Element;

public final class ScanningReportView extends HostMessageView<ScanningReport> {
    public static final String VIEW_ID = "reports";

    /**
     * Built once for the class: it takes the localized and the default resource string for the
     * same key, plus the literal "Scanning_reports".
     */
    private static final MessageGroup REPORTS_MESSAGE_GROUP = new MessageGroup(
            ResourceUtils.getResourceString("scanningReportsMessageGroup"),
            ResourceUtils.getDefaultResourceString("scanningReportsMessageGroup"),
            "Scanning_reports");

    /**
     * The message type is passed to the base constructor and also returned by getHostMessageType,
     * so both places must stay AV_REPORTS.
     */
    public ScanningReportView(FspmcApi fspmc, GuiMode ui, Element tabNode) {
        super(fspmc, ui, tabNode, "av.report", HostMessageType.AV_REPORTS);
    }

    public String getId() {
        return VIEW_ID;
    }

    @Override
    protected HostMessageType getHostMessageType() {
        return HostMessageType.AV_REPORTS;
    }

    @Override
    protected MessageGroup getMessageGroup() {
        return REPORTS_MESSAGE_GROUP;
    }

    @Override
    protected ScanningReportViewer createViewer() {
        return new ScanningReportViewer(fspmc, getHostMessagesBean());
    }

    @Override
    public void initUi(Element tabNode) {
        super.initUi(tabNode);
    }

    /**
     * A new anonymous property is built on each call, using the name and id the base class
     * supplies. Its value is the report's own description text.
     */
    @Override
    protected ItemProperty<ScanningReport> createDescriptionItemProperty(String name, String id) {
        return new AbstractItemProperty<ScanningReport>(name, id) {
            @Override
            public Object getValue(ScanningReport report) {
                return report.getDescription();
            }
        };
    }

    @Override
    protected HostMessageRenderingCustomizer getRenderingCustomizer() {
        return ScanningReportRenderingCustomizer.scanningReportRenderingCustomizer();
    }

    /**
     * Builds a scanning-report query limited to messages newer than newerThan and to the given
     * domain ids. StreamedObjectsUtils then gathers the streamed results into a list.
     */
    @Override
    protected List<ScanningReport> getHostMessages(long newerThan, long[] domainIds) {
        return StreamedObjectsUtils.getObjects(HostMessagesQuery.getScanningReportsQuery(
                getHostMessagesBean(),
                newerThan,
                domainIds));
    }

    /**
     * The ack flag and the id array go unchanged to the bean's ackScanningReports, so one call
     * handles both marking and unmarking.
     */
    @Override
    protected void ackHostMessages(boolean ack, long[] messageIds) {
        getHostMessagesBean().ackScanningReports(ack, messageIds);
    }

    /**
     * Deletion is done wholly by the bean; this view keeps no local copy to remove.
     */
    @Override
    protected void deleteHostMessages(long[] messageIds) {
        getHostMessagesBean().deleteScanningReports(messageIds);
    }
}
