/*
 * GWT RPC contract for the status page: reads equipment and slot snapshots and the master slot,
 * fetches option keys, enables or disables options, and resets a card by its fixed slot id.
 */
package com.briberia.xadmin.client.statusoption;

import com.google.gwt.user.client.rpc.RemoteService;
import com.briberia.monako.sam.snapshot.SnapEquipment;
import com.briberia.monako.sam.snapshot.SnapSlot;
import com.briberia.xadmin.client.XAdminException;

public interface StatusService extends RemoteService {

    SnapEquipment getSnapEquipment();
    SnapSlot updateSnapSlot(SnapSlot slot);
    Integer getMasterSlot();
    String getOptionKey(String serialNumber, String option);
    String enableOption(String slot, String serialNumber, String option, String key);
    void disableOption(String slot, String option) throws XAdminException;
    void resetCard(int fixedSlotID) throws XAdminException;
}
