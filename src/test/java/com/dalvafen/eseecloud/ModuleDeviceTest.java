package com.dalvafen.eseecloud;

import static com.dalvafen.Host.args;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvafen.Host;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModuleDeviceTest {
  /**
   * JUnit makes a new instance for each test method, so each test gets a fresh host and module.
   */
  private final Host host = new Host();
  private final TiEseeCloudModule module = host.module("lanSearchAllDev", "checkDevStatecallback",
      "reqInfoCallback", "smartLinkCallBack", "netSpeed");

  /**
   * count selects which checkDevStatecallback to await, counted over the whole test: the first
   * check passes 1, the second 2.
   */
  private Map<String, Object> check(String devId, String devIp, int port, String pwd, String verify, int count) {
    module.checkDevState(args("devId", devId, "devIp", devIp, "port", port, "user", "admin", "pwd", pwd,
        "verify", verify));
    return host.await("checkDevStatecallback", count);
  }

  @Test
  public void lanSearchReportsEachDeviceThenTheEnd() throws Exception {
    module.lanSearchAllDev();
    // Three events are expected: one per device, then the ending.
    Map<String, Object> last = host.await("lanSearchAllDev", 3);
    assertEquals(true, last.get("searchEnding"));
    // deviceInfo is a JSON string, and the second event describes device 1000002 as Host
    // registered it.
    JSONObject second = new JSONObject((String) ((Map<?, ?>) host.events("lanSearchAllDev").get(1)).get("deviceInfo"));
    assertEquals("1000002", second.getString("id"));
    assertEquals("127.0.0.1", second.getString("ip"));
    assertEquals(34568, second.getInt("port"));
    assertEquals(1, second.getInt("maxChlCount"));
    assertEquals("IPC", second.getString("devType"));
    assertEquals(false, ((Map<?, ?>) host.events("lanSearchAllDev").get(0)).get("searchEnding"));
  }

  @Test
  public void checkDevStateByIdByIpAndWithWrongPassword() {
    Map<String, Object> ok = check("1000001", "", 0, "123456", "", 1);
    assertEquals(0, ok.get("state"));
    // A good login yields a p2phandler above 2.
    assertTrue((Integer) ok.get("p2phandler") > 2);
    assertEquals("1000001", ok.get("id"));

    Map<String, Object> wrong = check("1000001", "", 0, "bad", "", 2);
    // On a wrong password, the handle field repeats the negative state.
    assertEquals(wrong.get("p2phandler"), wrong.get("state"));
    assertTrue((Integer) wrong.get("state") < 0);

    // By address: an empty id, the ip and port, and the verify key. The reported id is then the
    // ip.
    Map<String, Object> byIp = check("", "127.0.0.1", 34568, "", "v-key", 3);
    assertEquals(0, byIp.get("state"));
    assertEquals("127.0.0.1", byIp.get("id"));
  }

  @Test
  public void requestChannelAnswersUntilClosed() {
    int p2p = (Integer) check("1000001", "", 0, "123456", "", 1).get("p2phandler");
    int vcon = module.createReqchl(args("p2phandler", p2p));
    assertTrue(vcon > 0);
    module.sendReqInfo(args("reqjson", "{\"get\":\"info\"}", "vconhandle", vcon));
    assertEquals("{\"get\":\"info\"}", host.await("reqInfoCallback", 1).get("info"));
    assertEquals(14, host.await("netSpeed", 1).get("netSpeed"));
    assertEquals(14, module.GetNetSpeed());

    module.cancelReqchl(args("vconhandle", vcon));
    // After cancelReqchl this request must not be answered, and after closeDevState the handle no
    // longer opens channels.
    module.sendReqInfo(args("reqjson", "again", "vconhandle", vcon));
    module.closeDevState(args("p2phandler", p2p));
    assertTrue(module.createReqchl(args("p2phandler", p2p)) < 0);
    // The 50 ms idle gives a late answer time to arrive, so a single event proves the second
    // request went unanswered.
    Host.idle(50);
    assertEquals(1, host.events("reqInfoCallback").size());
  }

  @Test
  public void moduleChecksHandlesAndRequest() {
    // With no arguments, createReqchl returns 0 and the other calls do nothing and fire no event.
    assertEquals(0, module.createReqchl(args()));
    module.sendReqInfo(args());
    module.cancelReqchl(args());
    module.closeDevState(args());
    Host.idle(50);
    assertTrue(host.events("reqInfoCallback").isEmpty());
  }

  @Test
  public void smartLinkCallsBackOnceAnsweredUntilEnded() {
    module.startSmartLink(args("smartLinkMsg", "ssid:pwd", "smartLinkTime", 60));
    // Before smartLinkack, no callback fires even after 150 ms.
    Host.idle(150);
    assertTrue(host.events("smartLinkCallBack").isEmpty());
    module.smartLinkack();
    assertEquals(1, host.await("smartLinkCallBack", 1).get("smartLinkCallBack"));
    module.endSmartLink();
    // The first idle lets in-flight callbacks land. The count must then hold steady over the next
    // 150 ms.
    Host.idle(150);
    int count = host.events("smartLinkCallBack").size();
    Host.idle(150);
    assertEquals(count, host.events("smartLinkCallBack").size());
  }
}
