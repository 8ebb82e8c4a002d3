/*
 * Callback interface reporting whether an update exists, with its UpgradeBean details.
 */
package com.nortavo.kuaidian.listener;

import com.nortavo.kuaidian.model.UpgradeBean;

public interface CustomUpDateListtener {
    public void sendMsgStatus(boolean hasUpdate, UpgradeBean upgradeBean);
}
