// Stand-in for VK SDK VKScope: the permissions a VK sign-in asks for.
package com.vk.api.sdk.auth;

public enum VKScope {
    EMAIL
}
