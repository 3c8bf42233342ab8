// Stand-in for OK SDK OkAuthType: which way an OK sign-in may go.
package ru.ok.android.sdk.util;

public enum OkAuthType {
    ANY
}
