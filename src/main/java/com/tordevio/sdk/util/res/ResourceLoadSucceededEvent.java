package com.tordevio.sdk.util.res;

/**
 * Event posted when ResourceManager has downloaded and cached an image.
 */
public class ResourceLoadSucceededEvent {
}
