/*
 * Unit tests that call the replacement server's handlers directly, with no HTTP in between,
 * against the seed data under stubs/server/data. Requests are built by hand as
 * SuperviseServer.Request objects, or parsed from raw multipart or URL-encoded bodies. Each test
 * then checks the JSON or XML the handler returns. Only the photo-link test starts the server on a
 * free port, because it fetches a stored photo back over its link, and it stops the server in a
 * finally block.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class SuperviseServerTest {
    private final SuperviseServer server;

    public SuperviseServerTest() throws Exception {
        // Built in the constructor rather than in a static field: JUnit 4 makes a new test
        // instance for each @Test method, so every test starts with a new server object over the
        // same seed files, and records submitted by one test are not held by the next test's
        // server.
        server = new SuperviseServer(new File("stubs/server/data"));
    }

    @Test
    public void loginPrefersAValidActionAndElseNeedsSfzxZero() {
        // The login is found by phone number alone. A match answers result "1" with the user row
        // under data, whose keys include YHID and ZZJG.
        JsonObject actor = server.login("13800000003");
        assertEquals("1", actor.get("result").getAsString());
        assertEquals("U003", actor.getAsJsonObject("data").get("YHID").getAsString());
        assertEquals("ORG01", server.login("13800000002").getAsJsonObject("data").get("ZZJG").getAsString());
        // Both of these numbers are expected to answer result "0", with no user row.
        assertEquals("0", server.login("13800000009").get("result").getAsString());
        assertEquals("0", server.login("13900000000").get("result").getAsString());
    }

    @Test
    public void homeCountsOnlyTheUsersOwnInspectionsAndTakesTheLatestReading() {
        JsonObject data = server.homeData("U001", "深圳").getAsJsonObject("data");
        assertEquals("2", data.getAsJsonObject("statistic").get("count").getAsString());
        assertEquals("62", data.getAsJsonObject("air").get("aqi").getAsString());
        // A user with no inspections still gets a statistic block, with count "0". A city with no
        // reading gets no air key at all, rather than an empty one.
        data = server.homeData("U002", "北京").getAsJsonObject("data");
        assertEquals("0", data.getAsJsonObject("statistic").get("count").getAsString());
        assertTrue(!data.has("air"));
    }

    @Test
    public void listPagesTheUsersRecordsNewestFirst() {
        SuperviseServer.Request r = new SuperviseServer.Request();
        // Submits twelve records: X1 to X11 belong to U003, with change times rising with i, and
        // X12 belongs to U002. U003 therefore owns 11 records, and X12 must not appear in its
        // list.
        for (int i = 1; i <= 12; i++) {
            r.params.put("yhid", i == 12 ? "U002" : "U003");
            r.params.put("data", "{\"XH\":\"X" + i + "\",\"XGSJ\":\"2026-11-" + (10 + i) + " 00:00:00\"}");
            // The empty second argument is the base used to build photo links; these records carry
            // no files.
            server.submitInspection(r, "");
        }
        // Total 11 with a single row on page 2 means page 1 holds ten records, X11 down to X2,
        // newest first. X1, the oldest, is left over for page 2.
        JsonObject second = server.inspectionList("U003", "2");
        assertEquals(11, second.get("total").getAsInt());
        assertEquals(1, second.getAsJsonArray("data").size());
        assertEquals("X1", second.getAsJsonArray("data").get(0).getAsJsonObject().get("XH").getAsString());
        assertEquals("X11", server.inspectionList("U003", "1").getAsJsonArray("data").get(0).getAsJsonObject().get("XH").getAsString());
    }

    @Test
    public void patrolListGivesPendingRoundsOrFinishedInspectionsAndSubmitFinishesARound() {
        JsonObject pending = server.patrolList("U001", "0", null);
        assertEquals(2, pending.getAsJsonArray("XCJC").size());
        assertEquals(4, pending.getAsJsonArray("XCQK").size());
        assertEquals(0, server.patrolList("U002", "0", null).getAsJsonArray("XCQK").size());
        // With "1" as the second argument the list answers finished inspections, counted through
        // total, instead of the pending XCJC and XCQK arrays.
        assertEquals(2, server.patrolList("U001", "1", "1").get("total").getAsInt());
        SuperviseServer.Request r = new SuperviseServer.Request();
        r.params.put("data", "{\"XH\":\"XC0003\",\"XCJG\":\"已整改\",\"isSubmitted\":true}");
        // The submitted round comes back under message, with SFYXC set to "1" and the client-only
        // isSubmitted flag dropped. Pending rounds for U001 then fall from 2 to 1.
        JsonObject round = server.submitPatrol(r, "").getAsJsonObject("message");
        assertEquals("1", round.get("SFYXC").getAsString());
        assertTrue(!round.has("isSubmitted"));
        assertEquals(1, server.patrolList("U001", "0", null).getAsJsonArray("XCJC").size());
        // The same Request is reused, and put replaces its data parameter. An XH that matches no
        // round answers result "0".
        r.params.put("data", "{\"XH\":\"NONE\"}");
        assertEquals("0", server.submitPatrol(r, "").get("result").getAsString());
    }

    @Test
    public void manualFileIsFoundOnlyForAFileRow() throws Exception {
        // F001 is expected to be served as the full bytes of its PDF. HB01 gives null because its
        // row is not a file row, and F999 gives null because it has no row at all.
        assertEquals(new File("stubs/server/data/manual/F001.pdf").length(), server.manualFile("F001").length);
        assertEquals(null, server.manualFile("HB01"));
        assertEquals(null, server.manualFile("F999"));
    }

    @Test
    public void multipartTextAndFilePartsAreRead() {
        // The body uses boundary "b". A part without filename becomes a parameter, even though its
        // own Content-Type says multipart. A part with filename goes into files, keyed by its
        // name.
        String body = "--b\r\nContent-Disposition: form-data; name=\"service\"\r\nContent-Type: multipart/form-data;charset=utf-8\r\n\r\nLOGIN_ZX\r\n"
                + "--b\r\nContent-Disposition: form-data; name=\"a.jpg\"; filename=\"a.jpg\"\r\nContent-Type: application/octet-stream\r\n\r\nJPG\r\n--b--\r\n";
        SuperviseServer.Request r = new SuperviseServer.Request();
        r.parseMultipart(body.getBytes(StandardCharsets.UTF_8), "b");
        assertEquals("LOGIN_ZX", r.param("service"));
        // Exactly "JPG" is expected, so the CRLF that precedes the next boundary must not be kept
        // in the file bytes.
        assertEquals("JPG", new String(r.files.get("a.jpg"), StandardCharsets.UTF_8));
    }

    @Test
    public void submittedRecordReplacesItsTwinAndItsPhotoIsServedAtItsLink() throws Exception {
        SuperviseServer.Request r = new SuperviseServer.Request();
        r.params.put("yhid", "U002");
        r.params.put("data", "{\"XH\":\"X1\",\"WRYMC\":\"甲\"}");
        r.files.put("p.jpg", new byte[]{1, 2, 3});
        // Started before the submits, because the stored photo link is built from the base URL
        // passed in, and that URL must carry the live port for the link to be fetched later.
        server.start(0);
        try {
            server.submitInspection(r, "http://127.0.0.1:" + server.getPort());
            r.params.put("data", "{\"XH\":\"X1\",\"WRYMC\":\"乙\"}");
            server.submitInspection(r, "http://127.0.0.1:" + server.getPort());
            // Two submits share XH X1, so the second replaces the first, and U002's count stays
            // "1" rather than 2. The empty city is passed because only the statistic is checked
            // here.
            assertEquals("1", server.homeData("U002", "").getAsJsonObject("data").getAsJsonObject("statistic").get("count").getAsString());
            // Reads the server's evidences field directly, then downloads the link of its first
            // row and expects the three bytes that were sent.
            String link = server.evidences.get(0).get("LINK").getAsString();
            try (java.io.InputStream in = new java.net.URL(link).openStream()) {
                assertEquals(3, in.readAllBytes().length);
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void syncAnswersOneChunkPerTableWithRowsNewerThanTheTime() throws Exception {
        SuperviseServer.Request r = new SuperviseServer.Request();
        // Tables and sync times are paired by position: T_ZFPT_GGDMZ takes the decoded time ("+"
        // becomes a space and %3A a colon), and T_NONE takes -1.
        r.parseUrlEncoded("service=SYNC_TABLES&UNION_TABLES=T_ZFPT_GGDMZ,T_NONE&UNION_SYNC_TIMES=2026-12-05+00%3A00%3A00,-1");
        String xml = server.sync(r);
        assertTrue(xml.startsWith("<TABLE NAME=\"T_ZFPT_GGDMZ\">\n<ROW><DMZBH>2202</DMZBH>"));
        // Splitting with limit -1 keeps the trailing empty piece, so length minus 1 counts the
        // separators. Two separators means one chunk for each of the two tables, each chunk ending
        // in "########\n".
        assertEquals(2, xml.split("########\n", -1).length - 1);
        // A table with no rows still answers an empty TABLE block, rather than being left out.
        assertTrue(xml.contains("<TABLE NAME=\"T_NONE\">\n</TABLE>"));
    }
}
