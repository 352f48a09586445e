/*
 * Callback contract for native button actions, receiving a JSON array string or a button ID.
 */
package com.zalverel.listener;

public interface NativeFunctionsListener {
    public void onHandleButton(String buttonJsonArray);
    public void onHandleSubscriptionButton(String buttonID);
}
