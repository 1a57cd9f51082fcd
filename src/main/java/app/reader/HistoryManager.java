package app.reader;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Trace;
import android.view.Surface;

import androidx.cardview.widget.CardView;

import com.google.android.gms.internal.measurement.g7_2;
import com.google.android.gms.internal.measurement.h7_2;
import com.google.android.gms.internal.measurement.i7_2;
import com.google.android.gms.internal.measurement.k7_2;
import com.google.android.gms.internal.measurement.o7_2;
import com.google.android.gms.internal.measurement.p7_2;
import com.google.android.gms.internal.measurement.q7_2;
import com.google.android.gms.internal.measurement.s8_2;
import com.google.android.gms.internal.measurement.u8_2;
import com.google.android.gms.internal.measurement.v8_2;
import com.google.android.gms.internal.measurement.x8;

import java.io.IOException;
import java.util.List;

import net.zetetic.database.DatabaseUtils;

/**
 * Kind 0 is the history singleton built by getInstance(Context). Kinds 15 to 29 are shared
 * instances whose zza() returns one flag value each.
 */
public class HistoryManager implements d2.q_2, o0.r_2, r5.d_2, u1.i, z5.w_2
{

    public static final HistoryManager flagProvider15;
    public static final HistoryManager flagProvider16;
    public static final HistoryManager flagProvider17;
    public static final HistoryManager flagProvider18;
    public static final HistoryManager flagProvider19;
    public static final HistoryManager flagProvider20;
    public static final HistoryManager flagProvider21;
    public static final HistoryManager flagProvider22;
    public static final HistoryManager flagProvider23;
    public static final HistoryManager flagProvider24;
    public static final HistoryManager flagProvider25;
    public static final HistoryManager flagProvider26;
    public static final HistoryManager flagProvider27;
    public static final HistoryManager flagProvider28;
    public static final HistoryManager flagProvider29;
    public static HistoryManager instance;
    public static ContentValues lastHistoryEntry;
    public static BibleDatabase historyDb;
    public final int kind;

    static
    {
        flagProvider15 = new HistoryManager(15);
        flagProvider16 = new HistoryManager(16);
        flagProvider17 = new HistoryManager(17);
        flagProvider18 = new HistoryManager(18);
        flagProvider19 = new HistoryManager(19);
        flagProvider20 = new HistoryManager(20);
        flagProvider21 = new HistoryManager(21);
        flagProvider22 = new HistoryManager(22);
        flagProvider23 = new HistoryManager(23);
        flagProvider24 = new HistoryManager(24);
        flagProvider25 = new HistoryManager(25);
        flagProvider26 = new HistoryManager(26);
        flagProvider27 = new HistoryManager(27);
        flagProvider28 = new HistoryManager(28);
        flagProvider29 = new HistoryManager(29);
    }

    public HistoryManager(int i)
    {
        kind = i;
    }

    public HistoryManager(Context context)
    {
        kind = 0;
        lastHistoryEntry = new ContentValues();
        historyDb = BibleDatabase.getInstance(context, "history");
        ContentValues contentvalues = lastHistoryEntry;
        historyDb.ensureOpen();
        Cursor cursor = historyDb.database.query("history", (new String[] {
            "*"
        }), null, null, null, null, "timestamp DESC", "1");
        if(cursor.moveToFirst())
        {
            DatabaseUtils.cursorRowToContentValues(cursor, contentvalues);
        }
        cursor.close();
        // no history yet: start from a default entry
        if(lastHistoryEntry.size() == 0)
        {
            lastHistoryEntry.put("_id", 1);
            lastHistoryEntry.put("title", "John 3");
            lastHistoryEntry.put("bibleID", 1000001);
            lastHistoryEntry.put("timestamp", Long.valueOf(System.currentTimeMillis()));
            lastHistoryEntry.put("eventType", 1);
            lastHistoryEntry.put("link", "bible://blb.org/1001");
            lastHistoryEntry.put("scrollTo", 0);
        }
    }

    /**
     * getInstance must run first, since lastHistoryEntry is null until then. The values must carry
     * a non-null "link".
     */
    public static void saveHistory(ContentValues contentvalues)
    {
        // skip entries that repeat the last saved link
        if(lastHistoryEntry.size() == 0 || !contentvalues.getAsString("link").equals(lastHistoryEntry.getAsString("link")))
        {
            BibleDatabase bibledatabase = historyDb;
            bibledatabase.ensureOpen();
            // insert returns -1 on failure. Then lastHistoryEntry stays unchanged, so the same
            // link is tried again next time.
            long l = bibledatabase.database.insert("history", null, contentvalues);
            if(l > 0L)
            {
                // putAll runs after the id is set, so an "_id" inside the values replaces the new
                // row id.
                lastHistoryEntry.put("_id", Long.valueOf(l));
                lastHistoryEntry.putAll(contentvalues);
            }
        }
    }

    /**
     * The null check is on lastHistoryEntry, which only the Context constructor sets, so the
     * instance is built once.
     */
    public static synchronized HistoryManager getInstance(Context context)
    {
        if(lastHistoryEntry == null)
        {
            instance = new HistoryManager(context);
        }
        return instance;
    }

    @Override
    public u1.j_2 b(aa.j_2 configuration)
            throws IOException {
        MediaCodec mediacodec = null;
        try {
            mediacodec = createCodec(configuration);
            Trace.beginSection("configureCodec");
            Surface surface = (Surface) configuration.w;
            // 8 is MediaCodec.CONFIGURE_FLAG_DETACHED_SURFACE
            int i = surface == null && ((u1.m_2) configuration.s).h_2 && Build.VERSION.SDK_INT >= 35 ? 8 : 0;
            mediacodec.configure((MediaFormat) configuration.u, surface, (MediaCrypto) configuration.x, i);
            Trace.endSection();
            Trace.beginSection("startCodec");
            mediacodec.start();
            Trace.endSection();
            return new l1.l0_2(mediacodec, (aa.g_2) configuration.y);
        } catch (IOException e) {
            if (mediacodec != null) {
                mediacodec.release();
            }
            throw e;
        } catch (RuntimeException e) {
            if (mediacodec != null) {
                mediacodec.release();
            }
            throw e;
        }
    }

    public static MediaCodec createCodec(aa.j_2 configuration)
            throws IOException {

        String codecName = ((u1.m_2) configuration.s).a;
        Trace.beginSection("createCodec:" + codecName);
        MediaCodec mediacodec = MediaCodec.createByCodecName(codecName);
        Trace.endSection();
        return mediacodec;
    }

    @Override
    public b2.l_2 c(Context context, String s, r5.c_2 googleapikey) {
        b2.l_2 availabilityinfo = new b2.l_2();
        availabilityinfo.a = googleapikey.f(context, s);
        int selection = 1;
        int remoteVersion = googleapikey.j(context, s, true);
        availabilityinfo.b = remoteVersion;
        int localVersion = availabilityinfo.a;
        if (localVersion == 0 && remoteVersion == 0) {
            availabilityinfo.c = 0;
            return availabilityinfo;
        }
        if (localVersion >= remoteVersion) {
            selection = -1;
        }
        availabilityinfo.c = selection;
        return availabilityinfo;
    }

@Override
    public void e()
    {
    }

    public Signature[] getSignatures(PackageManager packagemanager, String s)
        throws android.content.pm.PackageManager.NameNotFoundException
    {
        // 64 is PackageManager.GET_SIGNATURES, so the signatures field is filled in.
        PackageInfo packageinfo = packagemanager.getPackageInfo(s, 64);
        return packageinfo.signatures;
    }

    public void setMaxElevation(l1.l0_2 delegate, float elevation)
    {
        q.a_2 background = (q.a_2) (Drawable) delegate.u_3;
        CardView cardView = (CardView) delegate.v;
        boolean useCompatPadding = cardView.getUseCompatPadding();
        boolean preventCornerOverlap = cardView.getPreventCornerOverlap();
        // The background is rebuilt and redrawn only when the elevation or either padding flag has
        // changed.
        if (elevation != background.e || background.f != useCompatPadding || background.g != preventCornerOverlap)
        {
            background.e = elevation;
            background.f = useCompatPadding;
            background.g = preventCornerOverlap;
            background.b(null);
            background.invalidateSelf();
        }
        if (!cardView.getUseCompatPadding())
        {
            // Without compat padding, no inset is reserved for the shadow.
            delegate.N(0, 0, 0, 0);
            return;
        }
        q.a_2 currentBackground = (q.a_2) (Drawable) delegate.u_3;
        float maxElevation = currentBackground.e;
        float radius = currentBackground.a;
        // Padding is rounded up to whole pixels, e.g. 2.3 becomes 3.
        int horizontalPadding = (int) Math.ceil(q.b_2.a(maxElevation, radius, cardView.getPreventCornerOverlap()));
        int verticalPadding = (int) Math.ceil(q.b_2.b(maxElevation, radius, cardView.getPreventCornerOverlap()));
        delegate.N(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    @Override
    public void onScrollLimit(int i, int j, int k, boolean flag)
    {
    }

    @Override
    public void onScrollProgress(int i, int j, int k, int i1)
    {
    }

    @Override
    public d2.j0 q(int i, int j)
    {
        return new d2.n_2();
    }

    @Override
    public void w(d2.c0_2 output)
    {
    }

    /**
     * Kinds 18, 20, 24, 27 and 28 narrow a Long to int, keeping only the low 32 bits. Kind 15
     * gives a Boolean, and the default gives a String.
     */
    @Override
    public Object zza() {
        switch (this.kind) {
            case 15: {
                p7_2 flags = (p7_2) o7_2.u.s.s;
                boolean enabled = (Boolean) q7_2.b.b();
                return new Boolean(enabled);
            }
            case 16: {
                List flagList = z5.g0_2.a;
                v8_2.u.get();
                Boolean enabled = (Boolean) x8.c.b();
                return enabled;
            }
            case 17: {
                List flagList = z5.g0_2.a;
                g7_2 flags = (g7_2) com.google.android.gms.internal.measurement.f7_2.u.s.s;
                Boolean enabled = (Boolean) h7_2.a.b();
                return enabled;
            }
            case 18: {
                List flagList = z5.g0_2.a;
                i7_2.u.get();
                return (int) ((Long) k7_2.r.b()).longValue();
            }
            case 19: {
                List flagList = z5.g0_2.a;
                i7_2.u.get();
                Long value = (Long) k7_2.T.b();
                return value;
            }
            case 20: {
                List flagList = z5.g0_2.a;
                i7_2.u.get();
                return (int) ((Long) k7_2.K.b()).longValue();
            }
            case 21: {
                List flagList = z5.g0_2.a;
                i7_2.u.get();
                Long value = (Long) k7_2.Q.b();
                return value;
            }
            case 22: {
                List flagList = z5.g0_2.a;
                i7_2.u.get();
                Long value = (Long) k7_2.h0.b();
                return value;
            }
            case 23: {
                List flagList = z5.g0_2.a;
                i7_2.u.get();
                Long value = (Long) k7_2.V.b();
                return value;
            }
            case 24: {
                List flagList = z5.g0_2.a;
                i7_2.u.get();
                return (int) ((Long) k7_2.s0.b()).longValue();
            }
            case 25: {
                List flagList = z5.g0_2.a;
                i7_2.u.get();
                Long value = (Long) k7_2.G.b();
                return value;
            }
            case 26: {
                List flagList = z5.g0_2.a;
                s8_2.u.get();
                Long value = (Long) u8_2.e.b();
                return value;
            }
            case 27: {
                List flagList = z5.g0_2.a;
                i7_2.u.get();
                return (int) ((Long) k7_2.u.b()).longValue();
            }
            case 28: {
                List flagList = z5.g0_2.a;
                i7_2.u.get();
                return (int) ((Long) k7_2.j0.b()).longValue();
            }
            // The default covers kind 29 and every kind not listed, including 0.
            default: {
                List flagList = z5.g0_2.a;
                i7_2.u.get();
                return (String) k7_2.a0.b();
            }
        }
    }
}
