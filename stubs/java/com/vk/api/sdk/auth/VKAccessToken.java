// Stand-in for VK SDK VKAccessToken: a VK sign-in's token. Never created here, since the stand-in
// never signs in.
package com.vk.api.sdk.auth;

public interface VKAccessToken {
    String getUserId();

    String getEmail();
}
