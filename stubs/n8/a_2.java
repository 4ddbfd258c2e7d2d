// Stand-in for the VK SDK (com.vk:android-sdk-core, not on Maven Central; scrambled names as the callers use them): ApiCommand, a piece of work run against the API manager.
package n8;

import com.vk.api.sdk.exceptions.VKApiException;

import j8.m_2;

import java.io.IOException;

public abstract class a_2<T> {
    protected abstract T onExecute(m_2 manager) throws InterruptedException, IOException, VKApiException;

    public T execute(m_2 manager) throws InterruptedException, IOException, VKApiException {
        return onExecute(manager);
    }
}
