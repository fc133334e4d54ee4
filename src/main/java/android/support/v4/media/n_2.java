/*
 * Bundles many small roles in one class, chosen by the integer h that each constructor sets, with
 * two untyped slots i and j whose contents depend on that mode. Modes 9 and 10 together form a
 * bitmap cache: mode 9 fills pooled size keys, and mode 10 keeps groups of values in a circular
 * doubly linked list with a key-to-node map, ordered from most recently read to least. Other modes
 * send binder messages, log billing data, register a broadcast receiver, guard per-key locks,
 * index type entries by name, wrap encoders, and react to data-load and dialog callbacks. Most
 * methods cast i and j without checking, so each must be called only on an instance built in the
 * matching mode.
 */
package android.support.v4.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.collection.ArrayMap;

import billing.ChoiceListener;
import billing.GlobalPlayerListener;
import app.tasks.ResponseListener;

import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzhy;
import com.google.android.gms.internal.play_billing.zzic;
import com.google.android.gms.internal.play_billing.zzio;
import com.google.android.gms.internal.play_billing.zziu;
import com.google.android.gms.internal.play_billing.zziv;

import common.ItemPool;

import de.zenrotec.dreamepg.MainActivityTV;

import app.dialog.callbacks.DialogListener;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.ResourceEncoder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.util.ExceptionPassthroughInputStream;
import com.bumptech.glide.util.MultiClassKey;
import com.bumptech.glide.util.Util;
import com.google.android.datatransport.runtime.backends.MetadataBackendRegistry_Factory;
import engine.RestartListener;

import app.epg.AppHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import com.bumptech.glide.load.model.ModelLoader.LoadData;

import javax.inject.Provider;

import app.task.LicenseTask;
import app.task.TaskManager;

import app.ui.DialogHost;
import app.ui.MenuCursors;
import app.ui.ProfilePreferences;

import app.renvalia.StreamingWizardFragment;

public final class n_2 implements data.BitmapSource, DataFetcher.DataCallback, ResourceEncoder, Provider, Downsampler.DecodeCallbacks, DialogListener {
    /**
     * Mode tag. Only toString and the three dialog callbacks branch on it; the other methods
     * assume the slots already hold the right types.
     */
    public final int h;
    /**
     * Second slot; its type depends on the mode, and a mismatch surfaces as a ClassCastException
     * at the first cast.
     */
    public Object j;
    /**
     * First slot; its type depends on the mode in the same way as j.
     */
    public Object i;

    /**
     * Mode 0: i wraps the binder token in a Messenger that A sends through, and j keeps the extras
     * bundle.
     */
    public n_2(IBinder token, Bundle extras) {
        this.h = 0;
        this.i = new Messenger(token);
        this.j = extras;
    }

    /**
     * Mode 3: i holds the context used by D, and j holds the receiver that D registers.
     */
    public n_2(Context context, ResponseListener source, n_2 parent) {
        this.h = 3;
        this.i = context;
        this.j = new GlobalPlayerListener(this, source, parent);
    }

    /**
     * Mode 2: j is the transport that B and C send through, and i is an identity that may be null
     * and is then left out of each entry.
     */
    public n_2(Context context, zzio appIdentity) {
        this.h = 2;
        this.j = new ChoiceListener(context);
        this.i = appIdentity;
    }

    public n_2(int type) {
        this.h = type;
        int kind = type;
        switch (kind) {
            // Mode 9 pairs a key pool with a nested mode-10 map; onBitmapDecoded, obtainBitmap and
            // getCachedBitmap rely on this pairing.
            case 9:
                this.i = new cache.BitmapKeyPool(0);
                this.j = new n_2(10);
                return;
            // Mode 10: i is the head sentinel of the circular list, created with a null key, and j
            // maps each key to its node; r, x, z and toString walk this structure.
            case 10:
                this.i = new cache.LinkedEntry(null);
                this.j = new HashMap();
                return;
            // Mode 11: i maps key strings to lock entries, and j is the pool that y returns fully
            // released entries to.
            case 11:
                this.i = new HashMap();
                this.j = new locks.LockPool(0);
                return;
            case 16:
                // Mode 16: j is the ArrayMap that w writes into.
                this.i = new AtomicReference();
                this.j = new ArrayMap();
                return;
            // Mode 17: i records names in first-seen order, and j maps each name to its entry
            // list; t and u use both.
            case 17:
                this.i = new ArrayList();
                this.j = new HashMap();
                return;
            // Modes 18 to 20 leave both slots null.
            case 18:
                return;
            case 19:
                return;
            case 20:
                return;
            case 22:
                this.i = "";
                this.j = new ArrayList();
                return;
            case 23:
                this.j = new HashMap();
                return;
            // Every mode not listed above, apart from those set by the other constructors, starts
            // with two empty maps.
            default:
                this.i = new HashMap();
                this.j = new HashMap();
                return;
        }
    }

    /**
     * The argument order is reversed here: the first argument goes into j and the second into i,
     * unlike the four-argument constructor.
     */
    public n_2(Object secondary, Object primary, int type) {
        this.h = type;
        this.j = secondary;
        this.i = primary;
    }

    /**
     * The marker argument is never read; it only tells this overload apart from the three-argument
     * one, which swaps the slots.
     */
    public n_2(Object primary, Object secondary, int type, int marker) {
        this.h = type;
        this.i = primary;
        this.j = secondary;
    }

    /**
     * Mode 1 ignores its argument and leaves both slots null.
     */
    public n_2(Object ignored) {
        this.h = 1;
    }

    /**
     * Shared formatter for describeDecodedBitmap and formatBitmapKey. For example, s(100, 50,
     * ARGB_8888) gives "[100x50], ARGB_8888".
     */
    public static String s(int width, int height, Bitmap.Config config) {
        return "[" + width + "x" + height + "], " + config;
    }

    /**
     * Needs mode 0. It sends a pooled Message with arg1 fixed at 1 and the bundle attached, and
     * replyTo gives the receiving side a channel to answer on. A failed send surfaces as
     * RemoteException.
     */
    public final void A(int what, Bundle extras, Messenger replyTo) throws RemoteException {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = 1;
        msg.setData(extras);
        msg.replyTo = replyTo;
        ((Messenger) this.i).send(msg);
    }

    /**
     * Does nothing on null input. Any Throwable raised while building or sending the entry is
     * caught and logged under the BillingLogger tag, so a logging failure never reaches the
     * caller.
     */
    public final void B(zzhy clientInfo) {
        if (clientInfo == null) {
            return;
        }
        try {
            zziu builder = zziv.zzv();
            zzio identity = (zzio) this.i;
            if (identity != null) {
                builder.zzk(identity);
            }
            builder.zzi(clientInfo);
            ((ChoiceListener) this.j).send((zziv) builder.zzc());
        } catch (Throwable t) {
            zzb.zzk("BillingLogger", "Unable to log.");
        }
    }

    /**
     * Same flow as B, except that the payload is set through zzj instead of zzi.
     */
    public final void C(zzic billingInfo) {
        if (billingInfo == null) {
            return;
        }
        try {
            zziu builder = zziv.zzv();
            zzio identity = (zzio) this.i;
            if (identity != null) {
                builder.zzk(identity);
            }
            builder.zzj(billingInfo);
            ((ChoiceListener) this.j).send((zziv) builder.zzc());
        } catch (Throwable t) {
            zzb.zzk("BillingLogger", "Unable to log.");
        }
    }

    /**
     * Needs mode 3. Registers the listener for two billing broadcast actions, at most once per
     * receiver, because the registered flag is checked and set under the receiver's own lock. On
     * API 33 and above the export flag is required, so RECEIVER_EXPORTED lets broadcasts from
     * other apps arrive. The object registered is the listener held in the receiver owner's j
     * slot.
     */
    public final void D() {
        IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
        ((Context) this.i).getApplicationContext().getPackageName();
        filter.addAction("com.android.vending.billing.ALTERNATIVE_BILLING");
        GlobalPlayerListener receiver = (GlobalPlayerListener) this.j;
        Context context = (Context) this.i;
        synchronized (receiver) {
            if (!receiver.registered) {
                if (Build.VERSION.SDK_INT >= 33) {
                    context.registerReceiver((GlobalPlayerListener) receiver.owner.j, filter, Context.RECEIVER_EXPORTED);
                } else {
                    ((Context) receiver.owner.i).getApplicationContext().getPackageName();
                    context.registerReceiver((GlobalPlayerListener) receiver.owner.j, filter);
                }
                receiver.registered = true;
            }
        }
    }

    /**
     * Needs mode 9. Files the bitmap under a pooled key built from its width, height and config,
     * through x on the nested map, so that a later obtainBitmap with the same three values can
     * reuse it.
     */
    @Override
    public final void onBitmapDecoded(Bitmap bitmap) {
        cache.BitmapKey key = (cache.BitmapKey) ((cache.BitmapKeyPool) this.i).get();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap.Config config = bitmap.getConfig();
        key.width = width;
        key.height = height;
        key.config = config;
        ((n_2) this.j).x(key, bitmap);
    }

    /**
     * Returns the most recently filed bitmap with exactly this width, height and config, or null.
     * Through r, the lookup also moves that group to the front of the list.
     */
    @Override
    public final Bitmap obtainBitmap(int width, int height, Bitmap.Config config) {
        cache.BitmapKey key = (cache.BitmapKey) ((cache.BitmapKeyPool) this.i).get();
        key.width = width;
        key.height = height;
        key.config = config;
        Object result = ((n_2) this.j).r(key);
        return (Bitmap) result;
    }

    /**
     * j is the restart listener and i the load this callback belongs to. The failure is reported
     * only when the listener's pending load is this exact LoadData object, so callbacks from
     * superseded loads are dropped.
     */
    @Override
    public final void onLoadFailed(Exception e) {
        RestartListener restartListener = (RestartListener) this.j;
        LoadData requestState = (LoadData) this.i;
        LoadData jsResultCallback = restartListener.pending;
        // z stays true only when pending is non-null and is the same object as i, compared by
        // reference.
        boolean z = true;
        if (!(jsResultCallback != null && jsResultCallback == requestState)) {
            z = false;
        }
        if (z) {
            RestartListener restartListener2 = (RestartListener) this.j;
            LoadData requestState2 = (LoadData) this.i;
            Key loadData = restartListener2.loadData;
            DataFetcher request = requestState2.fetcher;
            DataSource source = request.getDataSource();
            restartListener2.resultListener.onFailure(loadData, e, request, source);
        }
    }

    /**
     * Delegates to q, which needs i to be a BitmapPool and j a ResourceEncoder.
     */
    @Override
    public final boolean encode(Object resource, File file, com.bumptech.glide.load.Options options) {
        return q((Resource) resource, file, options);
    }

    /**
     * Applies the same stale-load check as onLoadFailed. Non-null data whose source the disk cache
     * strategy accepts is stored on the listener, and only success is signalled. Anything else,
     * including null, goes straight to onResource together with the source key, fetcher, data
     * source and the listener's original key.
     */
    @Override
    public final void onDataReady(Object resource) {
        RestartListener restartListener = (RestartListener) this.j;
        LoadData requestState = (LoadData) this.i;
        LoadData jsResultCallback = restartListener.pending;
        boolean z = true;
        if (!(jsResultCallback != null && jsResultCallback == requestState)) {
            z = false;
        }
        if (z) {
            RestartListener restartListener2 = (RestartListener) this.j;
            LoadData requestState2 = (LoadData) this.i;
            DiskCacheStrategy sourceChecker = restartListener2.config.checker;
            if (resource != null && sourceChecker.isDataCacheable(requestState2.fetcher.getDataSource())) {
                restartListener2.result = resource;
                restartListener2.resultListener.onSuccess();
                return;
            }
            engine.ResultListener resultListener = restartListener2.resultListener;
            Key key = requestState2.sourceKey;
            DataFetcher request = requestState2.fetcher;
            resultListener.onResource(key, resource, request, request.getDataSource(), restartListener2.loadData);
        }
    }

    @Override
    public final int getBitmapByteCount(Bitmap bitmap) {
        return Util.getBitmapByteSize(bitmap);
    }

    @Override
    public final String describeDecodedBitmap(Bitmap bitmap) {
        return s(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    }

    /**
     * Evicts from the least recently used end through z; returns null when every group is empty.
     */
    @Override
    public final Bitmap getCachedBitmap() {
        return (Bitmap) ((n_2) this.j).z();
    }

    /**
     * Reports whatever strategy the wrapped encoder in j reports.
     */
    @Override
    public final EncodeStrategy getEncodeStrategy(com.bumptech.glide.load.Options options) {
        return ((ResourceEncoder) this.j).getEncodeStrategy(options);
    }

    /**
     * Resolves both providers again on every call and builds a new registry each time; i must
     * yield a Context.
     */
    @Override
    public final Object get() {
        Context context = (Context) ((Provider) this.i).get();
        Object resource = ((Provider) this.j).get();
        return MetadataBackendRegistry_Factory.newInstance(context, resource);
    }

    /**
     * j is the stream wrapper that records an IOException raised during decoding. If one was
     * recorded, the decoded bitmap goes back to the pool so it is not lost, and the exception is
     * rethrown unchecked through rethrow.
     */
    @Override
    public final void onDecodeComplete(BitmapPool bitmapPool, Bitmap bitmap) {
        try {
            IOException exception = ((ExceptionPassthroughInputStream) this.j).getException();
            if (exception == null) {
                return;
            }
            if (bitmap != null) {
                bitmapPool.put(bitmap);
            }
            throw exception;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Only mode 26 acts: it queues a license task built from the version prefixed with "C_", the
     * installer name, the current e_2.A() result, a stored boolean that defaults to false, a token
     * flag, and the string in i.
     */
    @Override
    public final void onDialogShown(Dialog dialog) {
        int kind = this.h;
        switch (kind) {
            case 26:
                TaskManager taskManager = TaskManager.getInstanceForActivity((MainActivityTV) this.j);
                String version = "C_" + MainActivityTV.LICENSE_VERSION;
                String installerName = AppHelper.getInstanceFor((MainActivityTV) this.j).getInstallerName();
                boolean isEnabled = e_2.A();
                ProfilePreferences prefs = ProfilePreferences.getInstance();
                boolean storedFlag = prefs.getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false);
                // hasToken is true only when e_2.A() holds and a purchase token exists.
                boolean hasToken = false;
                if (e_2.A()) {
                    MenuCursors.getInstance();
                    if (MenuCursors.hasPurchaseToken()) {
                        hasToken = true;
                    }
                }
                taskManager.addTask(new LicenseTask(version, installerName, isEnabled, storedFlag, hasToken, (String) this.i));
                return;
            default:
                return;
        }
    }

    /**
     * Only mode 25 acts, reading the consent preference through the activity in i; every other
     * mode does nothing.
     */
    @Override
    public final void onDialogDismissed() {
        int kind = this.h;
        switch (kind) {
            case 25:
                ProfilePreferences.initInstance((Activity) this.i).getBoolean2("hbbtv_consent", false);
                return;
            default:
                return;
        }
    }

    /**
     * i is an ItemPool; under the pool's lock, its size is reset to the length of its item array.
     */
    @Override
    public final void onObtainBounds() {
        ItemPool pool = (ItemPool) this.i;
        synchronized (pool) {
            pool.size = pool.items.length;
        }
    }

    /**
     * Every mode ignores this callback.
     */
    @Override
    public final void onDialogAction(Dialog dialog) {
    }

    /**
     * Mode 25 stores consent as true, then hides the dialog through the host in j. Mode 26 turns
     * on the crash-log preference and queues the same license task as onDialogShown. Every other
     * mode treats j as the wizard fragment and i as the new description of action 3.
     */
    @Override
    public final void onDialogClosed(Dialog dialog) {
        int kind = this.h;
        switch (kind) {
            case 25:
                ProfilePreferences.initInstance((Activity) this.i).putBoolean("hbbtv_consent", true);
                ((DialogHost) this.j).hideDialog();
                return;
            case 26:
                ProfilePreferences.initInstance((MainActivityTV) this.j).putBoolean("sendCrashLog", true);
                TaskManager taskManager = TaskManager.getInstanceForActivity((MainActivityTV) this.j);
                String version = "C_" + MainActivityTV.LICENSE_VERSION;
                String installerName = AppHelper.getInstanceFor((MainActivityTV) this.j).getInstallerName();
                boolean isEnabled = e_2.A();
                ProfilePreferences prefs = ProfilePreferences.getInstance();
                boolean storedFlag = prefs.getBoolean2("564E6916225CB52D17A77B9D2C58AF65CC773271B44BB895A3F286FADD8A40611F60EB6278802A19880BBD421E440BB9", false);
                boolean hasToken = false;
                if (e_2.A()) {
                    MenuCursors.getInstance();
                    if (MenuCursors.hasPurchaseToken()) {
                        hasToken = true;
                    }
                }
                taskManager.addTask(new LicenseTask(version, installerName, isEnabled, storedFlag, hasToken, (String) this.i));
                return;
            default:
                ((StreamingWizardFragment) this.j).findActionById(3L).setDescription((String) this.i);
                StreamingWizardFragment fragment = (StreamingWizardFragment) this.j;
                // Notifying the change at the action's position lets the list redraw that row with
                // the new description.
                fragment.notifyActionChanged(fragment.findActionPositionById(3L));
                return;
        }
    }

    /**
     * Same format as s, applied to a key's fields instead of a decoded bitmap.
     */
    @Override
    public final String formatBitmapKey(int width, int height, Bitmap.Config config) {
        return s(width, height, config);
    }

    /**
     * The cast to T is erased at runtime, so a checked exception escapes without a throws clause.
     * The RuntimeException return type only lets callers write "throw rethrow(t)"; the method
     * never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Takes the bitmap out of the drawable, wraps it in a resource backed by the pool in i, and
     * lets the encoder in j write it to the file; the result is that encoder's success flag.
     */
    public final boolean q(Resource payload, File file, com.bumptech.glide.load.Options options) {
        BitmapResource resource = new BitmapResource(((BitmapDrawable) payload.get()).getBitmap(), (BitmapPool) this.i);
        return ((ResourceEncoder) this.j).encode(resource, file, options);
    }

    /**
     * Mode 10 lookup. If the group is new, a node is created and registered; if the group exists,
     * the caller's key is offered back because the stored node already holds an equal key. The
     * node is then moved to just after the head, the most recently used end. For example, a group
     * holding [b1, b2] returns b2 and keeps [b1]. An empty group returns null but stays in the
     * list.
     */
    public final Object r(cache.Key key) {
        cache.LinkedEntry nextNode = (cache.LinkedEntry) ((Map) this.j).get(key);
        if (nextNode == null) {
            nextNode = new cache.LinkedEntry(key);
            ((Map) this.j).put(key, nextNode);
        } else {
            key.offer();
        }
        // Detaches the node from its current position before it is relinked.
        cache.LinkedEntry nextNode2 = nextNode.prev;
        nextNode2.next = nextNode.next;
        nextNode.next.prev = nextNode2;
        cache.LinkedEntry head = (cache.LinkedEntry) this.i;
        // Relinks the node between the head and the old first node.
        nextNode.next = head.next;
        nextNode.prev = head;
        nextNode.next.prev = nextNode;
        nextNode.prev.next = nextNode;
        ArrayList arrayList = nextNode.values;
        int size = arrayList == null ? 0 : arrayList.size();
        if (size > 0) {
            return nextNode.values.remove(size - 1);
        }
        return null;
    }

    /**
     * Synchronized on this instance. A name is recorded only the first time it is seen, so
     * registration order is kept without duplicates. The returned list is the one stored in the
     * map, so adding to it changes the index directly.
     */
    public final synchronized List t(String str) {
        if (!((List) this.i).contains(str)) {
            ((List) this.i).add(str);
        }
        List list = (List) ((Map) this.j).get(str);
        if (list == null) {
            list = new ArrayList<>();
            ((Map) this.j).put(str, list);
        }
        return list;
    }

    /**
     * Mode 9 prints its nested map. Mode 10 walks from head.next back to the head and prints each
     * group as {key:count}, for example "GroupedLinkedMap( {k1:2}, {k2:0} )". The trailing ", " is
     * cut only when at least one group was printed.
     */
    @Override
    public String toString() {
        int kind = this.h;
        switch (kind) {
            case 9:
                return "AttributeStrategy:\n  " + this.j;
            case 10:
                StringBuilder builder = new StringBuilder("GroupedLinkedMap( ");
                cache.LinkedEntry linkedEntry = ((cache.LinkedEntry) this.i).next;
                boolean found = false;
                while (!linkedEntry.equals((cache.LinkedEntry) this.i)) {
                    builder.append('{');
                    builder.append(linkedEntry.key);
                    builder.append(':');
                    ArrayList arrayList = linkedEntry.values;
                    builder.append(arrayList != null ? arrayList.size() : 0);
                    builder.append("}, ");
                    linkedEntry = linkedEntry.next;
                    found = true;
                }
                if (found) {
                    builder.delete(builder.length() - 2, builder.length());
                }
                builder.append(" )");
                return builder.toString();
            default:
                return super.toString();
        }
    }

    /**
     * Visits names in the order they were first recorded, and keeps each distinct outClass whose
     * entry takes cls, or a supertype of it, as input and produces cls2 or a subtype. Classes keep
     * their first-seen order; with no match the list is empty.
     */
    public final synchronized ArrayList u(Class cls, Class cls2) {
        ArrayList arrayList;
        arrayList = new ArrayList();
        for (String str : (List<String>) this.i) {
            List<registry.TypeEntry> typeEntries = (List) ((Map) this.j).get(str);
            if (typeEntries != null) {
                for (registry.TypeEntry typeEntry : typeEntries) {
                    boolean assignable = typeEntry.inClass.isAssignableFrom(cls) && cls2.isAssignableFrom(typeEntry.outClass);
                    if (assignable && !arrayList.contains(typeEntry.outClass)) {
                        arrayList.add(typeEntry.outClass);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * With no pool in j, a new array of exactly size bytes is allocated. Otherwise the array is
     * borrowed from the pool, which under Glide's ArrayPool contract may be longer than size.
     */
    public final byte[] v(int size) {
        Object pool = this.j;
        return (ArrayPool) pool == null ? new byte[size] : (byte[]) ((ArrayPool) pool).get(size, byte[].class);
    }

    /**
     * Stores the list under a key made from all three classes. Writes are synchronized on the map
     * itself because ArrayMap is not thread-safe.
     */
    public final void w(Class cls, Class cls2, Class cls3, List list) {
        synchronized (((ArrayMap) this.j)) {
            ((ArrayMap) this.j).put(new MultiClassKey(cls, cls2, cls3), list);
        }
    }

    /**
     * Adds the value to its group. A new group is linked just before the head, at the least
     * recently used end, so z evicts it first unless r reads it and moves it forward. An existing
     * group offers the caller's key back to its pool. Values are appended, and r and z take from
     * the end.
     */
    public final void x(cache.Key key, Object value) {
        cache.LinkedEntry nextNode = (cache.LinkedEntry) ((Map) this.j).get(key);
        if (nextNode == null) {
            nextNode = new cache.LinkedEntry(key);
            cache.LinkedEntry nextNode2 = nextNode.prev;
            nextNode2.next = nextNode.next;
            nextNode.next.prev = nextNode2;
            cache.LinkedEntry head = (cache.LinkedEntry) this.i;
            nextNode.prev = head.prev;
            nextNode.next = head;
            head.prev = nextNode;
            nextNode.prev.next = nextNode;
            ((Map) this.j).put(key, nextNode);
        } else {
            key.offer();
        }
        if (nextNode.values == null) {
            nextNode.values = new ArrayList();
        }
        nextNode.values.add(value);
    }

    /**
     * Drops one holder of the key's lock under this instance's monitor. For example, holders 2
     * becomes 1 and the entry stays; holders 1 becomes 0, and the entry is removed and recycled.
     * Releasing a lock with no holders throws IllegalStateException, as does a removal that
     * returns a different entry. The actual unlock runs after the monitor is left.
     */
    public final void y(String str) {
        locks.LockEntry entry;
        synchronized (this) {
            Object lockEntry = ((Map) this.i).get(str);
            util.DateUtils.checkNotNull(lockEntry);
            entry = (locks.LockEntry) lockEntry;
            int holders = entry.holders;
            if (holders < 1) {
                throw new IllegalStateException("Cannot release a lock that is not held, safeKey: " + str + ", interestedThreads: " + entry.holders);
            }
            entry.holders = holders - 1;
            if (entry.holders == 0) {
                locks.LockEntry entry2 = (locks.LockEntry) ((Map) this.i).remove(str);
                boolean equals = entry2.equals(entry);
                if (equals) {
                    ((locks.LockPool) this.j).recycle(entry2);
                } else {
                    throw new IllegalStateException("Removed the wrong lock, expected to remove: " + entry + ", but actually removed: " + entry2 + ", safeKey: " + str);
                }
            }
        }
        entry.lock.unlock();
    }

    /**
     * Walks backward from the least recently used end and returns the last value of the first
     * group that has one. Each empty group passed on the way is unlinked, dropped from the map,
     * and has its key offered back. Returns null when no group holds a value.
     */
    public final Object z() {
        cache.LinkedEntry nextNode = ((cache.LinkedEntry) this.i).prev;
        while (!nextNode.equals((cache.LinkedEntry) this.i)) {
            ArrayList arrayList = nextNode.values;
            Object remove = arrayList == null ? null : arrayList.size() > 0 ? nextNode.values.remove(arrayList.size() - 1) : null;
            if (remove != null) {
                return remove;
            }
            cache.LinkedEntry nextNode2 = nextNode.prev;
            nextNode2.next = nextNode.next;
            nextNode.next.prev = nextNode2;
            ((Map) this.j).remove(nextNode.key);
            ((cache.Key) nextNode.key).offer();
            // The unlinked node still points at its old predecessor, so stepping to prev continues
            // the walk correctly.
            nextNode = nextNode.prev;
        }
        return null;
    }
}
