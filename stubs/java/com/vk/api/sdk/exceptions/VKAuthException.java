// Stand-in for VK SDK VKAuthException: why a VK sign-in failed.
package com.vk.api.sdk.exceptions;

public class VKAuthException extends Exception {
    public VKAuthException(String message) {
        super(message);
    }
}
