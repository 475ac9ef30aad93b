/*
 * Tests the LCD applet without a browser: start() hands it parameters through a stub, places it in
 * a Frame and calls init(). Drawing is checked by painting into off-screen images and sampling
 * pixels for each dot through assertGlyph. runUntil drives the scrolling loop on the test thread
 * by setting killme to the current thread and relying on the stub to clear it when a chosen
 * parameter is read. stopAt is the state shared by runUntil and the stub, and it is reset after
 * each run.
 */
import static org.junit.Assert.assertEquals;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class LCDTest {

  /* Reading the parameter of this name clears killme, so run() ends after that frame */
  String stopAt;

  /* Does the host's part: parameters from a map, a Frame to make the applet displayable, init() */
  LCD start(int width, int height, String... params) {
    final Map<String, String> map = new HashMap<String, String>();
    // Parameters must come as name, value pairs, since the loop reads params[i+1] for every even
    // i.
    for(int i=0;i<params.length;i+=2) map.put(params[i], params[i+1]);
    final LCD lcd = new LCD();
    lcd.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return null; }
      public URL getCodeBase() { return null; }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int w, int h) { }
      public String getParameter(String name) {
        // killme is cleared before the value is returned, so the current frame still gets that
        // parameter.
        if(name.equals(stopAt)) lcd.killme = null;
        return map.get(name);
      }
    });
    Frame f = new Frame();
    f.setLayout(null);
    f.add(lcd);
    // addNotify makes the Frame and the applet displayable without making the window visible.
    f.addNotify();
    lcd.setSize(width, height);
    lcd.init();
    return lcd;
  }

  BufferedImage image(LCD lcd) {
    // The image matches the applet's size, so its pixels line up with the applet's drawing, and a
    // new TYPE_INT_RGB image starts black.
    return new BufferedImage(lcd.getWidth(), lcd.getHeight(), BufferedImage.TYPE_INT_RGB);
  }

  void runUntil(LCD lcd, String name) {
    stopAt = name;
    // run() is called directly, so the loop runs on this thread and returns once the stub clears
    // killme.
    lcd.killme = Thread.currentThread();
    lcd.run();
    stopAt = null;
  }

  /* Each dot of the glyph at the given dot column is lit in c, or left black, corner to corner */
  void assertGlyph(BufferedImage img, boolean glyph[], int column, Color c, int pitch, int top) {
    for(int r=0;r<=8;r++)
      for(int x=0;x<=5;x++) {
        // Dots start at x=6, so column 12, x=0 at pitch 2 gives px=6+24=30.
        int px=6+(column+x)*pitch, py=top+r*pitch, want=glyph[r*6+x] ? c.getRGB() : Color.black.getRGB();
        assertEquals("dot " + (column+x) + "," + r, want, img.getRGB(px, py));
        // At pitch 2 this is the same pixel, while at pitch 3 it is one pixel right and one down,
        // still inside the dot.
        assertEquals("dot " + (column+x) + "," + r, want, img.getRGB(px+pitch-2, py+pitch-2));
      }
  }

  @Test
  public void drawsEachGlyphInTheColourOfItsLetter() {
    LCD lcd = start(250, 29, "TEXT1", "I b12T", "COLOR1", "r   gw");
    // paint() runs once before ScrollStateEnd and Offset are overwritten, so DrawLCDString sees
    // the forced values.
    lcd.paint(image(lcd).getGraphics());
    lcd.ScrollStateEnd=0;
    lcd.Offset=lcd.ScrollStateEnd*6;
    BufferedImage img = image(lcd);
    lcd.DrawLCDString(img.getGraphics(), lcd.str);
    assertGlyph(img, lcd.glyphI, 0, lcd.red, 2, 6);
    // The space moves on 6 columns, the b neither draws nor moves on, and red holds.
    assertGlyph(img, lcd.ONE, 12, lcd.red, 2, 6);
    assertGlyph(img, lcd.TWO, 18, lcd.green, 2, 6);
    assertGlyph(img, lcd.glyphT, 24, lcd.white, 2, 6);
  }

  @Test(timeout=10000)
  public void largeDotsLandOnTheThreePixelGrid() {
    LCD lcd = start(250, 40, "MODE", "1", "NUM", "2", "SPEED", "0",
        "TEXT1", "II", "COLOR1", "yy", "TEXT2", "C", "COLOR2", "g");
    BufferedImage img = image(lcd);
    img.getGraphics().drawImage(lcd.buffer2, 0, 0, null);
    // 79 dots at a 3-pixel pitch reach x=6+78*3=240, and each dot is expected lit at offset 0 and
    // black at offset 2.
    for(int u=0;u<79;u++)
      for(int t=0;t<=8;t++) {
        assertEquals(lcd.darkgreen.getRGB(), img.getRGB(6+u*3, 7+t*3));
        assertEquals(Color.black.getRGB(), img.getRGB(8+u*3, 7+t*3));
      }
    lcd.ScrollStateEnd=0;
    lcd.Offset=0;
    img = image(lcd);
    lcd.DrawLCDString(img.getGraphics(), lcd.str);
    assertGlyph(img, lcd.glyphI, 0, lcd.yellow, 3, 7);

    // The next text starts where paint() starts the first one.
    runUntil(lcd, "TEXT2");
    int next=lcd.ScrollStateEnd+1;
    lcd.paint(image(lcd).getGraphics());
    assertEquals(lcd.ScrollStateEnd, next);
  }

  @Test(timeout=10000)
  public void cyclesThroughTheTextsUntilStopped() throws InterruptedException {
    LCD lcd = start(250, 29, "NUM", "2", "SPEED", "0",
        "TEXT1", "AB", "COLOR1", "rr", "TEXT2", "C", "COLOR2", "g");
    runUntil(lcd, "TEXT2");
    // Reading TEXT2 leaves index at 2, and with NUM at 2 the next run is expected to wrap back to
    // 1.
    assertEquals(2, lcd.index);
    runUntil(lcd, "TEXT1");
    assertEquals(1, lcd.index);
    runUntil(lcd, "TEXT2");
    lcd.paint(image(lcd).getGraphics());
    assertEquals(1, lcd.index);
    // (250-10)/12+1 = 20+1 = 21.
    assertEquals((250-10)/12+1, lcd.ScrollStateEnd);

    // start() is expected to set killme to a new thread, and stop() must end it so that join
    // returns within the timeout.
    lcd.start();
    Thread t = lcd.killme;
    lcd.stop();
    t.join();
  }
}
