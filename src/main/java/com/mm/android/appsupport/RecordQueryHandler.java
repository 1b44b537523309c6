/*
 * Starts record lookups for devices and reports each outcome as a message to the supplied Handler.
 * Single-shot queries are handed to RxHelper.subscribeAsync, while paged and full queries run
 * inside a QueryTask. Before a device query is issued, the device's platform is looked up in the
 * local device database and stored on the query. Paging state lives in pageIndex and
 * pagedQueryKey, which successive queryNextPage calls on the same instance share.
 */
package com.mm.android.appsupport;

import android.content.Context;
import android.os.Handler;

import com.mm.android.appsupport.record.DeviceRecordSource;
import com.mm.android.appsupport.record.RecordSource;
import com.mm.android.common.rx.RxHelper;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceDbManager;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordQuery;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.services.AppServices;
import com.mm.android.services.record.RecordQueryCallback;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

// Handler messages: 1 = success, 2 = failure (arg1 = error code), 3 = page of records
public class RecordQueryHandler implements RecordQueryCallback {
    /**
     * Zero-based page counter. It advances only after a successful queryNextPage, and starts again
     * at 0 when a paged query asks for another device, channel or time range (pagedQueryKey).
     */
    int pageIndex = 0;
    /**
     * Null until the first queryNextPage, so the first call always counts as a new query and
     * starts at page 0.
     */
    private String pagedQueryKey;

    @Override
    public void release() {
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void sendEmptyResult(RecordQuery query, final Handler handler) {
        // The query is not used: listeners receive a success message with a null payload, the same
        // shape that sendEmptyMonthResult and sendEmptyPage send.
        if (null != handler) {
            handler.obtainMessage(1, null).sendToTarget();
        }
    }

    @Override
    public void queryRecordsByType(RecordQuery query, RecordInfo.RecordEventType eventType, final Handler handler) {
        RxHelper.subscribeAsync(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                List<RecordInfo> records = null;
                try {
                    Device curDevice = DeviceDbManager.getInstance().getDevice(query.getDeviceId());
                    // A null event type becomes an empty description instead of failing.
                    query.setEventDesc(eventType == null?"":eventType.getDescription());
                    // A device missing from the database falls back to platform 2, and
                    // DeviceRecordSource is then built with a null device.
                    query.setPlatform(curDevice != null?curDevice.getDevPlatform():2);
                    RecordSource recordSource = new DeviceRecordSource(curDevice);
                    records = new ArrayList<>();
                    // queryRecords receives an empty list and its return value replaces it, so the
                    // message carries whatever list the source returns.
                    records = recordSource.queryRecords(query, records);
                    if (null != handler) {
                        handler.obtainMessage(1, records).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != handler) {
                        // Only a BusinessException carries a real error code; any other exception
                        // is reported as code 1, and arg2 is always 1.
                        handler.obtainMessage(2, e instanceof BusinessException ? ((BusinessException) e).errorCode : 1, 1).sendToTarget();
                    }
                }
            }
        });
    }

    @Override
    public void sendEmptyMonthResult(String ncs, int year, int month, final Handler handler) {
        if (null != handler) {
            handler.obtainMessage(1, null).sendToTarget();
        }
    }

    @Override
    public void querySaasAll(final String ncs, final String sn, final int year, final int month, final Handler handler) {
        RxHelper.subscribeAsync(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                try {
                    // The boolean array from the record manager is passed on unchanged as the
                    // success payload; the event type is fixed to SaasDeviceAll.
                    boolean[] result = AppServices.getRecordManager().checkSaasDevices(ncs, sn, year, month, RecordInfo.RecordEventType.SaasDeviceAll, 15000);
                    handler.obtainMessage(1, result).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(2, e instanceof BusinessException ? ((BusinessException) e).errorCode : 1, 1).sendToTarget();
                }
            }
        });
    }

    @Override
    public void queryRecordsByEvent(final String ncs, final String sn, final int year, final int month,
                                    final RecordInfo.RecordEventType eventType, final Handler handler) {
        RxHelper.subscribeAsync(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                try {
                    // Same flow as querySaasAll, but it calls checkDevices with the caller's event
                    // type.
                    boolean[] result = AppServices.getRecordManager().checkDevices(ncs, sn, year, month, eventType, 15000);
                    handler.obtainMessage(1, result).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(2, e instanceof BusinessException ? ((BusinessException) e).errorCode : 1, 1).sendToTarget();
                }
            }
        });
    }

    @Override
    public void updateRecords(List records, final String ncs, final String sn, final RecordInfo.RecordEventType eventType, final Handler handler) {
        RxHelper.subscribeAsync(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                try {
                    // A null event type is saved with an empty description, and the boolean result
                    // of the save becomes the success payload.
                    boolean result = AppServices.getRecordManager().saveRecords(records, ncs, sn, eventType == null ? "" : eventType.getDescription(), 15000);
                    handler.obtainMessage(1, result).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.obtainMessage(2, e instanceof BusinessException ? ((BusinessException) e).errorCode : 1, 1).sendToTarget();
                }
            }
        });
    }

    @Override
    public int getPageSize() {
        return 30;
    }

    @Override
    public void queryNextPage(final RecordQuery query, final Handler handler) {
        // Pages hold 16 records (getSmallPageSize), not the 30 that queryAllRecords uses, and the
        // event filter is forced to all.
        query.setPageSize(getSmallPageSize());
        query.setLimit(getSmallPageSize());
        query.setEventDesc("all");
        // For example, device D1, channel 0, start 1000 and end 2000 give the key D1/0/1000/2000;
        // repeating that query continues from the stored page, while changing any part restarts at
        // page 0.
        String queryKey = query.getDeviceId() + "/" + query.getChannelIndex() + "/" + query.getStartTime() + "/" + query.getEndTime();
        if (!queryKey.equals(pagedQueryKey)) {
            pagedQueryKey = queryKey;
            pageIndex = 0;
        }

        // The device lookup and source setup run here, outside QueryTask's try block, so an
        // exception from them reaches the caller of queryNextPage rather than the handler.
        Device curDevice = DeviceDbManager.getInstance().getDevice(query.getDeviceId());
        final RecordSource recordSource = new DeviceRecordSource(curDevice);
        query.setPlatform(curDevice != null?curDevice.getDevPlatform():2);
        new QueryTask(handler) {
            @Override
            public void run() throws BusinessException {
                List<RecordInfo> records = new ArrayList<>();
                try {
                    // pageIndex is read when run executes, not when the task is created.
                    records = recordSource.queryRecordPage(query, records, RecordQueryHandler.this.pageIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != handler) {
                        handler.obtainMessage(2, e instanceof BusinessException ? ((BusinessException) e).errorCode : 1, 1).sendToTarget();
                    }
                    // Returning here leaves pageIndex unchanged, so the next call asks for the
                    // same page again.
                    return;
                }
                RecordQueryHandler.this.pageIndex = RecordQueryHandler.this.pageIndex + 1;
                if (null != handler) {
                    // Page results use message 3 rather than 1, which lets the handler tell a page
                    // apart from a single-shot result.
                    handler.obtainMessage(3, records).sendToTarget();
                }
            }
        };
    }

    @Override
    public int getSmallPageSize() {
        return 16;
    }

    @Override
    public void queryAllRecords(final RecordQuery query, final Handler handler) {
        // This method asks the record manager directly with a 30-record page size instead of going
        // through a RecordSource, and it sends the result as message 3, like a page.
        query.setPageSize(getPageSize());
        new QueryTask(handler) {
            @Override
            public void run() throws BusinessException {
                List<RecordInfo> records = null;
                try {
                    Device curDevice = DeviceDbManager.getInstance().getDevice(query.getDeviceId());
                    query.setPlatform(curDevice != null?curDevice.getDevPlatform():2);
                    records = AppServices.getRecordManager().queryRecords(query, 15000);
                    if (null != handler) {
                        handler.obtainMessage(3, records).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != handler) {
                        handler.obtainMessage(2, e instanceof BusinessException ? ((BusinessException) e).errorCode : 1, 1).sendToTarget();
                    }
                }
            }
        };
    }

    @Override
    public void sendEmptyPage(RecordQuery query, final Handler handler) {
        if (null != handler) {
            handler.obtainMessage(1, null).sendToTarget();
        }
    }
}
