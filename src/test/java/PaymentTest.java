import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** SMS purchases through the game's own loop: the payment screen is state 21, left soft pays, right soft backs. */
public class PaymentTest {
  @Before
  public void world() throws Exception {
    unpaid();
    Game.showMessage = false;
    Harness.newGame();
  }

  @After
  public void unpaid() {
    for (int i = 0; i < 6; i++) {
      SmsPayment.paids[i] = false;
      SmsPayment.sentcount[i] = 0;
    }
    Hero.autoRegen = Hero.autoHeal = Game.moneyBonus = false;
    // Persists the cleared flags, so a later reload reads them as unpaid too.
    SmsPayment.saveState();
  }

  /** Confirms one SMS on the payment screen and waits for the payment thread. */
  private static void send() throws Exception {
    Harness.key(-6);
    assertEquals("付费中请稍等...", SmsPayment.message);
    Harness.frames(1);
    // Waits at most 40 x 25 ms = 1 s while state is 1. Callers assert the state that follows.
    for (int i = 0; i < 40 && SmsPayment.state == 1; i++) {
      Thread.sleep(25);
    }
  }

  /** Pays the current item and leaves the payment screen. */
  private static void pay() throws Exception {
    send();
    assertEquals(2, SmsPayment.state);
    Harness.key(-7);
  }

  @Test
  public void activationAskedOnLeavingMap0() throws Exception {
    // Walking right for 20 frames from the start reaches the exit of map 0. The activation prompt
    // stops the hero there while item 0 is unpaid.
    Harness.hold(-4, 20);
    assertEquals("the activation prompt", 21, Game.state);
    assertEquals(0, SmsPayment.itemIndex);
    assertTrue(SmsPayment.message.startsWith("激活正式版"));
    Harness.key(-7);
    assertEquals("declined: the hero stays", 4, Game.state);
    assertEquals(0, Game.mapIndex);
    Harness.hold(-4, 20);
    send();
    assertEquals("two SMS: the first is sent", 4, SmsPayment.state);
    assertFalse(SmsPayment.paids[0]);
    Harness.key(-7);
    // Backing out after the first SMS resets the state to 0. The pay() below must still end in
    // state 2 with item 0 paid.
    assertEquals(0, SmsPayment.state);
    pay();
    assertTrue(SmsPayment.paids[0]);
    assertEquals(4, Game.state);
    assertEquals(1, Game.switches[16]);
    Harness.hold(-4, 20);
    assertEquals("now the hero can leave", 4, Game.mapIndex);
    // Clearing the flag and building a new SmsPayment shows the paid flag is read back from what
    // was saved.
    SmsPayment.paids[0] = false;
    new SmsPayment();
    assertTrue("still activated after a restart", SmsPayment.paids[0]);
  }

  private static void openPaidShop() {
    Game.returnState = 21;
    FrameManager.tradeMenuType = 0;
    Game.setState((byte) 17);
    FrameManager.switchFrame(22);
    Harness.key(-1);
    Harness.key(-5);
  }

  @Test
  public void paidShopNeedsActivationThenSells() throws Exception {
    openPaidShop();
    assertEquals("暂时无法开启该功能!", FrameManager.notice);
    Harness.key(-7);
    SmsPayment.paids[0] = true;
    Harness.key(-5);
    assertEquals(30, FrameManager.currentFrame);
    Harness.key(-5);
    assertEquals("双倍经验", 4, SmsPayment.itemIndex);
    pay();
    assertTrue(Hero.autoRegen);
    assertEquals("back in the paid shop", 17, Game.state);
    Harness.key(-5);
    assertTrue(Game.showMessage);
    assertEquals("你已经开启过该功能了", Game.message);
    Harness.key(-7);
    // Two steps down reach the item that adds 5000 gold.
    Harness.key(-2);
    Harness.key(-2);
    int gold = Game.players[0].gold;
    Harness.key(-5);
    pay();
    assertEquals(gold + 5000, Game.players[0].gold);
    Harness.key(-2);
    Harness.key(-5);
    assertEquals("财源滚滚", 3, SmsPayment.itemIndex);
    Harness.key(-7);
    assertEquals("cancelled: the paid shop again", 17, Game.state);
    assertEquals(30, FrameManager.currentFrame);
    assertFalse(Game.moneyBonus);
  }

  @Test
  public void paidEffectsInTheWorld() {
    Hero h = Game.players[0];
    Actor m = (Actor) World.monsters.elementAt(0);
    // One hit point, so one hit kills and only this monster's rewards are counted.
    m.params[0] = 1;
    Hero.autoRegen = Game.moneyBonus = Hero.autoHeal = true;
    int exp = h.exp, gold = h.gold;
    h.props[8] = (short) (m.props[8] - 16);
    h.props[9] = m.props[9];
    // The RIGHT step also moves the hero, so his position is set again before FIRE.
    Harness.key(-4);
    h.props[8] = (short) (m.props[8] - 16);
    Harness.key(-5);
    // With all paid flags on, the kill must pay twice its params[3] EXP and its params[4] gold.
    assertEquals("double EXP", exp + 2 * m.params[3], h.exp);
    assertEquals("double gold", gold + 2 * m.params[4], h.gold);
    // With no monsters there is no contact damage, so any rise in HP over 40 frames comes from
    // healing.
    World.monsters.removeAllElements();
    h.stats[2] = 10;
    Harness.frames(40);
    assertTrue("复苏之风 heals", h.stats[2] > 10);
  }

  @Test
  public void configurationFromL1Bin() {
    assertEquals("激活正式版,继续精彩冒险!资费4元,需发送2条短信,每条2元(不含通信费)", SmsPayment.texts[0]);
    assertEquals(2, SmsPayment.pairs[0][0]);
    assertNull("'#' links are dropped", SmsPayment.urls[1]);
    // The same String object: the third URL is also main menu entry 2.
    assertSame(SmsPayment.urls[2], MainMenu.mainMenuItems[2]);
    assertNotNull(SmsPayment.hint);
  }
}
