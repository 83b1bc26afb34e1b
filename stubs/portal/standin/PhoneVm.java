/*
 * Stand-in for the phone's VM name, which Robolectric (the host) leaves as the JVM's. Retrofit reads it
 * once to choose where replies go: on a phone ("Dalvik") it hands them to the main looper. OkHttp reads
 * it too, and keeps the JVM's name, under which its TLS works here.
 */
package standin;

import retrofit2.Retrofit;

public final class PhoneVm {
    private PhoneVm() {
    }

    public static void repliesOnMainLooper() {
        String name = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", name);
        }
    }
}
