/*
 * Decides whether a stored board event should get a read report, and sends one either on the
 * calling thread or on a shared pool of eight threads. onHandleReadReport drops null data,
 * outgoing messages and calls, events without an id, and statuses other than 2, 0 or -1, and hands
 * the rest to a SendReadReportTask. The task passes the friend id and event id to the service
 * mediator and, on success, sets the event status to 4 and writes that column back through the
 * event's manager.
 */
package com.belmevia.sdk.readreport;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.service.mediator.C2CallServiceMediator;
import com.belmevia.sdk.lib.util.device.StringUtil2;
import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReadReportHandler {

    /**
     * Shared by every handler instance, so at most eight reports are sent at once across the
     * process and further tasks wait in the pool's queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(8);

    private static ReadReportHandler instance = new ReadReportHandler();

    public static ReadReportHandler newInstance() {
        return new ReadReportHandler();
    }

    public ReadReportHandler() {

    }

    /**
     * In synchronous mode, returns true only when a send was attempted and succeeded. In async
     * mode, true means the task was queued, not that the report went out.
     */
    public boolean onHandleReadReport(final SCBoardEventData data, boolean async) {
        if (data == null) {
            Ln.w("fc_tmp", "* * * Warning: ReadReportHandler.onHandleReadReport() - data is null!");
            return false;
        }

        Ln.d("fc_tmp", "ReadReportHandler.onHandleReadReport()");

        if (data.getManager().getEventType() == SCBoardEventType.MessageOut || data.getManager().getEventType() == SCBoardEventType.CallOut
                || StringUtil2.isEmpty(data.getId())) {
            Ln.d("fc_tmp", "ReadReportHandler.onHandleReadReport() - not for this message: %s", data.getDescription());
            return false;
        }


        final int status = data.getManager().getStatus();
        Ln.d("fc_tmp", "ReadReportHandler.onHandleReadReport() - status: %d", status);

        // Only these three status values lead to a send; any other value returns false without
        // sending.
        if (status == 2 || status == 0 || status == -1) {
            Ln.d("fc_tmp", "ReadReportHandler.onHandleReadReport() - sendReadReport: %d / %s / %s", status, data.getDescription(), data.getId());
            final SendReadReportTask t = new SendReadReportTask(data);
            if (async)
                executor.execute(t);
            else
                t.run();
            // isSent is only meaningful on the synchronous branch, where run has already finished
            // on this thread; it stays false if the friend id is empty or the mediator reports
            // failure.
            return async ? true : t.isSent();

        }

        return false;
    }

    private class SendReadReportTask implements Runnable {
        private final SCBoardEventData data;
        /**
         * Written by run and read by onHandleReadReport, which only reads it after a synchronous
         * run on the same thread.
         */
        boolean sent = false;

        public SendReadReportTask(SCBoardEventData data) {
            this.data = data;
        }

        public boolean isSent() {
            return sent;
        }

        @Override
        public void run() {
            if (this.data == null) {
                Ln.w("fc_tmp", "* * * Warning: ReadReportHandler.SendReadReport() - data is null!");
                return;
            }

            String userid = data.getManager().getFriendId();
            if (StringUtil2.isEmpty(userid)) {
                Ln.w("fc_tmp", "* * * Warning: ReadReportHandler.SendReadReport() - userid is null!");
                return;
            }

            boolean success = C2CallServiceMediator.getInstance().sendReadReport(userid, data.getId());
            if (success) {
                // The status changes in memory and is then persisted with updateColumn, but only
                // on success, so after a failed send the event keeps its old status and still
                // qualifies for a later attempt.
                data.setStatus(4);
                data.getManager().updateColumn("status", data.getStatus());
                Ln.d("fc_tmp", "ReadReportHandler.SendReadReport: %d -----> %d; %s", data.getStatus(), 4, data.getDescription());
            } else {
                Ln.d("fc_tmp", "* * * ReadReportHandler.SendReadReport: sending read report faild for message: %s", data.getId());
            }
            this.sent = success;
        }
    }
}
