/*
 * Drives obslib's Aliyun OSS and Huawei OBS helpers against a stub server that provides both the
 * token endpoint and the object storage. setUp points the stored base URL at the stub and clears
 * the process-wide cached clients and tokens, so each test fetches its own token first. The SDK
 * results arrive on other threads, so each call is awaited through a blocking queue before the
 * next one is made. This ordering matters because each append position depends on the result of
 * the append before it.
 */
package cc.norsavio.obslib;

import android.content.Context;

import cc.norsavio.obslib.api.ObsAskService;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.bean.HuaweiTokenBean;
import cc.norsavio.obslib.callback.OBSResultHandleCallback;
import cc.norsavio.obslib.callback.OSSResultHandleCallback;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.HuaweiObsUtils;
import cc.norsavio.obslib.utils.NativeUtils;
import cc.norsavio.obslib.utils.SharedObsUtils;
import cc.norsavio.obslib.utils.TokenUtils;

import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.google.gson.Gson;
import com.obs.services.model.GenericRequest;
import com.obs.services.model.ObjectMetadata;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import stubserver.StubServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * obslib against the stub server's token endpoint and object storage, through the served OBS and OSS SDKs.
 */
@RunWith(RobolectricTestRunner.class)
public class ObsStorageTest {

    /**
     * One stub server is started for the whole class and its address is read in setUp.
     */
    @ClassRule
    public static StubServerRule stub = new StubServerRule();

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SharedObsUtils.setBaseUrl(context, stub.baseUrl());
        // clients and tokens are cached process-wide
        AliOssUtils.clearOss("");
        AliOssUtils.clearToken(context, "");
        HuaweiObsUtils.clearObs("");
        HuaweiObsUtils.clearToken(context, "");
    }

    /** The token as DataHandleUtils.getAliOssStsToken gets it: none stored, fetched, then read back. */
    private AliOssStsTokenBean aliToken() {
        // After setUp cleared the tokens nothing is stored, so TokenUtils must fetch a token from
        // the stub and store it before the third call can read it back.
        assertNull(AliOssUtils.getToken(context, "data", true));
        assertNotNull(TokenUtils.getToken(context, "aliyun", "data", 0, 0));
        return AliOssUtils.getToken(context, "data", true);
    }

    /** Each result arrives on an SDK thread: the code passed to onFailure (0 on success) and the result. */
    private static class Results extends OSSResultHandleCallback {
        /**
         * Four slots are enough because every test takes each result before making its next call;
         * add() on a full queue would throw on the SDK thread.
         */
        final BlockingQueue<Object[]> queue = new ArrayBlockingQueue<>(4);

        @Override
        public void onSuccess(OSSRequest request, OSSResult result) {
            queue.add(new Object[]{0, result});
        }

        @Override
        public void onFailure(int code, OSSRequest request, Exception e) {
            queue.add(new Object[]{code, e});
        }

        Object[] next() throws InterruptedException {
            // Waits up to 30 seconds; a null result means no callback came, and the test fails
            // with "no answer".
            Object[] r = queue.poll(30, TimeUnit.SECONDS);
            assertNotNull("no answer", r);
            return r;
        }
    }

    /**
     * Reads the stream to its end in 2048-byte chunks and decodes the whole thing as UTF-8.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void aliOssAppendsDiffsAtTheirPositionAndReadsFromOne() throws Exception {
        AliOssStsTokenBean token = aliToken();
        String key = "data.diff/u1/doc1.DIFF";
        Results results = new Results();

        AliOssUtils.appendUpload(context, "data", token, key, "{\"d\":1}".getBytes(StandardCharsets.UTF_8), 0, results);
        Object[] first = results.next();
        assertEquals(0, first[0]);
        // {"d":1} is 7 bytes, so an append at position 0 reports 7 as the next position.
        long position = ((AppendObjectResult) first[1]).getNextPosition();
        assertEquals(7, position);

        // the editor takes the next position from HEAD, as getCloudDataInfo does
        AliOssUtils.getFileInfo(context, "data", token, key, results);
        Object[] head = results.next();
        assertEquals("7", ((HeadObjectResult) head[1]).getMetadata().getRawMetadata().get("x-oss-next-append-position").toString());

        AliOssUtils.appendUpload(context, "data", token, key, ",{\"d\":2}".getBytes(StandardCharsets.UTF_8), position, results);
        // The second payload ,{"d":2} is 8 bytes, appended at 7, so the next position is 7 + 8 =
        // 15.
        assertEquals(15L, ((AppendObjectResult) results.next()[1]).getNextPosition());

        // from one byte before the known end, as getCloudPosData reads
        AliOssUtils.downRange(context, "data", token, key, position - 1, -1, results);
        // The read starts at byte 6, the closing brace of the first record, and runs to the end,
        // giving } plus the 8 appended bytes.
        assertEquals("},{\"d\":2}", read(((GetObjectResult) results.next()[1]).getObjectContent()));
    }

    @Test
    public void aliOssReportsStalePositionMissingFileAndRejectedToken() throws Exception {
        AliOssStsTokenBean token = aliToken();
        String key = "data.diff/u1/doc2.DIFF";
        Results results = new Results();

        AliOssUtils.getFileInfo(context, "data", token, key, results);
        // A HEAD request for a key that has not been written yet reaches onFailure with code 504.
        assertEquals(504, results.next()[0]);

        AliOssUtils.appendUpload(context, "data", token, key, "abc".getBytes(StandardCharsets.UTF_8), 0, results);
        assertEquals(0, results.next()[0]);
        AliOssUtils.appendUpload(context, "data", token, key, "def".getBytes(StandardCharsets.UTF_8), 1, results);
        // The object is already 3 bytes long, so appending at position 1 is out of date and is
        // reported as 509.
        assertEquals(509, results.next()[0]);

        // a security token the server does not know: 500, the stored token is dropped and a new one fetched
        String stored = SharedObsUtils.getToken(context, "aliyun", "data");
        // The stored token is decrypted, its security token is replaced with one the stub does not
        // know, and the result is parsed back into a bean.
        AliOssStsTokenBean rejected = new Gson().fromJson(NativeUtils.aesDecrypt(stored)
                .replace(token.getSecurityToken(), "unknown"), AliOssStsTokenBean.class);
        // The cached client for "data" is dropped, so the upload builds a new one from the
        // rejected credentials instead of reusing the good one.
        AliOssUtils.clearOss("data");
        final BlockingQueue<JSONObject> refreshed = new ArrayBlockingQueue<>(1);
        // Overrides refreshToken to capture the JSON handed over after the failure; the test
        // expects its "data" field to hold the new stored token string.
        Results refreshing = new Results() {
            @Override
            public void refreshToken(JSONObject data) {
                refreshed.add(data);
            }
        };
        AliOssUtils.upload(context, "data", rejected, "data.outline/u1/doc2.JSON", "x".getBytes(StandardCharsets.UTF_8), refreshing);
        assertEquals(500, refreshing.next()[0]);
        JSONObject fresh = refreshed.poll(30, TimeUnit.SECONDS);
        assertNotNull(fresh);
        // The refreshed value must differ from the old stored token and must be exactly what is
        // now stored for "aliyun"/"data".
        assertNotEquals(stored, fresh.getString("data"));
        assertEquals(fresh.getString("data"), SharedObsUtils.getToken(context, "aliyun", "data"));
    }

    @Test
    public void huaweiObsUploadsToTheBackupsVolumeAndReadsItsInfo() throws Exception {
        final BlockingQueue<Object[]> queue = new ArrayBlockingQueue<>(2);
        OBSResultHandleCallback callback = new OBSResultHandleCallback() {
            @Override
            public void onSuccess(GenericRequest request, Object result) {
                queue.add(new Object[]{0, result});
            }

            @Override
            public void onFailure(int code, GenericRequest request, Exception e) {
                queue.add(new Object[]{code, e});
            }
        };
        String key = "data.mkey/u1/SLIDE1.JSON";
        byte[] data = "{\"jsonData\":\"x\"}".getBytes(StandardCharsets.UTF_8);

        // no token yet: upload fetches one through TokenUtils and starts again
        HuaweiObsUtils.upload(context, "data", "backups", key, data, callback);
        // Code 0 means the upload reached onSuccess after the token fetch and retry.
        Object[] put = queue.poll(30, TimeUnit.SECONDS);
        assertNotNull(put);
        assertEquals(0, put[0]);

        HuaweiObsUtils.getFileInfo(context, "data", "backups", key, callback);
        Object[] info = queue.poll(30, TimeUnit.SECONDS);
        assertNotNull(info);
        assertEquals(0, info[0]);
        // The stored length must match the 16 bytes of {"jsonData":"x"} that were uploaded.
        assertEquals(data.length, ((ObjectMetadata) info[1]).getContentLength().longValue());

        // the editor reads the backup back over plain HTTP from the volume's base URL (getCloudMkeyData)
        HuaweiTokenBean token = HuaweiObsUtils.getToken(context, "data", false, false);
        // The scalars converter returns the body as a String, so it can be compared with the
        // uploaded text; the address is the backups volume's base URL plus the object key.
        ObsAskService obsAskService = new Retrofit.Builder().baseUrl(SharedObsUtils.getBaseUrl(context))
                .addConverterFactory(ScalarsConverterFactory.create()).build().create(ObsAskService.class);
        assertEquals(new String(data, StandardCharsets.UTF_8),
                obsAskService.getFile(token.getBackups().getBaseUrl() + key, new HashMap<String, String>()).execute().body());
    }
}
