/*
 * Client-side asynchronous twin of StatusService, where each method returns its result through a
 * trailing AsyncCallback instead of a return value. The client treats a null String from
 * enableOption as a rejected key.
 */
package com.briberia.xadmin.client.statusoption;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.briberia.monako.sam.snapshot.SnapEquipment;
import com.briberia.monako.sam.snapshot.SnapSlot;

public interface StatusServiceAsync {

    void getSnapEquipment(AsyncCallback<SnapEquipment> async);
    void updateSnapSlot(SnapSlot slot, AsyncCallback<SnapSlot> async);
    void getMasterSlot(AsyncCallback<Integer> async);
    void getOptionKey(String serialNumber, String option, AsyncCallback<String> async);
    void enableOption(String slot, String serialNumber, String option, String key, AsyncCallback<String> async);
    void disableOption(String slot, String option, AsyncCallback<Void> async);
    void resetCard(int slot, AsyncCallback<Void> async);
}
