/*
 * Robolectric tests for DeviceInfoMgr, DeviceInfoMgrDs and DeviceInfoBiz against a
 * device-information service bound through DeviceInfoStandIn with fixed sn and model values.
 * Blocking calls run on a separate thread via onWorker while the main looper is pumped, since
 * service connection callbacks are delivered there and the synchronous call throws on the main
 * thread. Listener-based connects are observed through AtomicReference, latches and waitFor.
 */
package com.valvilin.tool.util;

import android.app.Application;
import android.os.Looper;

import com.lzui.device.aidl.IDevice;
import com.smart.biz.DeviceInfoBiz;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.device.DeviceInfoStandIn;

import static com.telink.ble.mesh.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void bindStandIn() {
        // These are the values the bound service reports, and the tests compare getSn and getModel
        // against them.
        Map<String, String> values = new HashMap<>();
        values.put("sn", "sn-value");
        values.put("model", "model-value");
        new DeviceInfoStandIn(values).bindFor(app);
    }

    /** Leaves DeviceInfoMgr with no cached result for the app's other tests: a refused forced fetch empties it. */
    @After
    public void emptyTheCache() throws Exception {
        // Declaring the action unbindable makes the bind fail, so the forced fetch that follows
        // finds no service.
        shadowOf(app).declareActionUnbindable("com.lzui.idevice.impl");
        onWorker(() -> DeviceInfoMgr.getInstance().getDeviceInfo(app, true));
    }

    /** Job 25: DeviceInfoMgr binds the device-information service off the main thread, reads it and unbinds. */
    @Test
    public void deviceInfoMgrReadsTheServiceAndUnbinds() throws Exception {
        // The true argument makes this a forced fetch rather than a read of any earlier result.
        DeviceInfoMgr.DeviceInfo info = onWorker(() -> DeviceInfoMgr.getInstance().getDeviceInfo(app, true));

        assertEquals("sn-value", info.getSn());
        // Exactly one unbind shows the service was released after the single read.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    /** The async connect calls back from its worker and caches the result, which a later connect gets at once; the sync call refuses the main thread. */
    @Test
    public void asyncConnectCachesAndSyncCallRefusesTheMainThread() throws Exception {
        AtomicReference<DeviceInfoMgrDs.DeviceInfo> first = new AtomicReference<>();
        DeviceInfoMgrDs.getInstance().connect(app, true, first::set);
        // Polls up to 1000 times at 10 ms, about 10 seconds, idling the main looper each round so
        // the bind callback and any posted listener call can run.
        for (int i = 0; i < 1000 && first.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("sn-value", first.get().getSn());

        AtomicReference<DeviceInfoMgrDs.DeviceInfo> second = new AtomicReference<>();
        // With a cached result, the listener runs before connect returns and receives the very
        // same object, which assertSame checks at once without waiting.
        DeviceInfoMgrDs.getInstance().connect(app, second::set);
        assertSame(first.get(), second.get());
        try {
            // This call runs on the test's main thread, so it must throw with that exact message.
            DeviceInfoMgr.getInstance().getDeviceInfo(app, true);
            fail();
        } catch (RuntimeException expected) {
            assertEquals("this method should run on child thread.", expected.getMessage());
        }
    }

    /** A connect made while the worker is still calling back its listeners gets its own result. */
    @Test
    public void connectDuringTheCallbacksOfDeviceInfoMgrGetsAResult() throws Exception {
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // This listener parks the worker inside its callback until release is counted down.
        DeviceInfoMgr.getInstance().connect(app, true, info -> awaitIn(entered, release));
        assertTrue(waitFor(() -> entered.getCount() == 0));
        AtomicReference<DeviceInfoMgr.DeviceInfo> late = new AtomicReference<>();
        // This connect is made while the first listener is still blocked, and it must still be
        // answered once released.
        DeviceInfoMgr.getInstance().connect(app, true, late::set);
        release.countDown();
        assertTrue(waitFor(() -> late.get() != null));
        assertEquals("sn-value", late.get().getSn());
    }

    @Test
    public void connectDuringTheCallbacksOfDeviceInfoMgrDsGetsAResult() throws Exception {
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // Same scenario as above, against DeviceInfoMgrDs.
        DeviceInfoMgrDs.getInstance().connect(app, true, info -> awaitIn(entered, release));
        assertTrue(waitFor(() -> entered.getCount() == 0));
        AtomicReference<DeviceInfoMgrDs.DeviceInfo> late = new AtomicReference<>();
        DeviceInfoMgrDs.getInstance().connect(app, true, late::set);
        release.countDown();
        assertTrue(waitFor(() -> late.get() != null));
        assertEquals("sn-value", late.get().getSn());
    }

    /** A refused bind gives no device information at once; DeviceInfoBiz hands out the bound interface itself. */
    @Test
    public void refusedBindGivesNullAndDeviceInfoBizGivesTheInterface() throws Exception {
        DeviceInfoBiz biz = new DeviceInfoBiz(app);
        IDevice device = onWorker(biz::getAsInterface);
        assertEquals("model-value", device.getModel());
        biz.unBindService();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        shadowOf(app).declareActionUnbindable("com.lzui.idevice.impl");
        // With binding refused, the forced fetch returns null rather than throwing.
        assertNull(onWorker(() -> DeviceInfoMgr.getInstance().getDeviceInfo(app, true)));
    }

    /**
     * The 5-second bound keeps a broken test from holding the worker forever, and an interrupt is
     * rethrown unchecked.
     */
    private static void awaitIn(CountDownLatch entered, CountDownLatch release) {
        entered.countDown();
        try {
            release.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the call on a new thread and pumps the main looper up to 2000 times at 10 ms, about 20
     * seconds. task.get then returns the result or throws ExecutionException with the call's
     * failure, still blocking if the call has not finished.
     */
    private static <T> T onWorker(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        for (int i = 0; i < 2000 && !task.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return task.get();
    }
}
