// Stand-in for the push SDK's CPushMessage (no registry serves the SDK): a message pushed to the
// app; the app reads none of its members.
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {
}
