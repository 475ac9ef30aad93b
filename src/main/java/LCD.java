/*
 * Scrolls a sequence of text parameters leftward, one character cell per tick, across a simulated
 * dot-matrix LCD panel. init builds the 6x9 glyph bitmaps and paints the bevelled frame and unlit
 * dots once into the background image buffer2. A worker thread then, each tick, copies buffer2
 * into buffer, draws the visible part of the current TEXTn string through DrawLCDString,
 * DrawLCDChar and drawDot, and copies buffer to the screen. paint and run both change the scroll
 * position, the dot cursor Offset and the string index while locking the applet, and paint
 * restarts scrolling from the first string.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

public class LCD extends Applet implements Runnable {

  /**
   * 1-based number of the TEXTn/COLORn parameter pair being shown; run advances it and wraps it
   * back to 1.
   */
  int index;
  /**
   * NUM plus one, so index runs from 1 to NUM; with NUM absent it is 17, covering TEXT1 to TEXT16.
   */
  int StringNum;
  /**
   * Character-cell column of the current string's first character, counted from the panel's left
   * edge; it drops by one each tick and goes negative once leading characters have left the panel.
   */
  int ScrollStateEnd;
  int ScrollStateStart;
  /**
   * Tick delay in tens of milliseconds: run sleeps Speed*10 ms, so the default 16 gives 160 ms per
   * step.
   */
  int Speed;
  /**
   * Dot column where the next glyph is drawn; DrawLCDChar and spaces advance it by 6, one glyph
   * cell.
   */
  int Offset;
  String str;
  String modeStr;
  char separated[];
  char separated2[];
  /**
   * Identity of the scrolling thread; run keeps looping only while this still refers to itself, so
   * replacing or clearing it ends that loop.
   */
  Thread killme;

  boolean ScrollIn;
  boolean firsttime;
  boolean notdraw;
  Color textColor;
  /**
   * buffer2 holds the static frame and unlit dots drawn once in init; buffer receives a copy of it
   * plus the lit text each tick before going to the screen.
   */
  Image buffer, buffer2;
  Dimension buffersize, buffersize2;
  Graphics bu, bu2;

  Color white      = new Color(255,255,255);
  Color gray       = new Color(166,166,166);
  Color lightgray  = new Color(240,240,240);
  Color darkgray   = new Color(207,207,207);
  Color middlegray = new Color(222,222,222);
  Color darkgreen  = new Color( 10, 43, 10);
  Color black      = new Color(0,0,0);
  Color yellow     = new Color(255,255,0);
  Color green      = new Color(0,255,0);
  Color orange     = new Color(255,128,0);
  Color red        = new Color(255,63,63);
  Color blue       = new Color(63,63,255);

  /* Each glyph is a 6x9 dot matrix stored row by row */

  boolean glyphA[] = new boolean[54];
  boolean glyphB[] = new boolean[54];
  boolean glyphC[] = new boolean[54];
  boolean glyphD[] = new boolean[54];
  boolean glyphE[] = new boolean[54];
  boolean glyphF[] = new boolean[54];
  boolean glyphG[] = new boolean[54];
  boolean glyphH[] = new boolean[54];
  boolean glyphI[] = new boolean[54];
  boolean glyphJ[] = new boolean[54];
  boolean glyphK[] = new boolean[54];
  boolean glyphL[] = new boolean[54];
  boolean glyphM[] = new boolean[54];
  boolean glyphN[] = new boolean[54];
  boolean glyphO[] = new boolean[54];
  boolean glyphP[] = new boolean[54];
  boolean glyphQ[] = new boolean[54];
  boolean glyphR[] = new boolean[54];
  boolean glyphS[] = new boolean[54];
  boolean glyphT[] = new boolean[54];
  boolean glyphU[] = new boolean[54];
  boolean glyphV[] = new boolean[54];
  boolean glyphW[] = new boolean[54];
  boolean glyphX[] = new boolean[54];
  boolean glyphY[] = new boolean[54];
  boolean glyphZ[] = new boolean[54];
  boolean ONE[]    = new boolean[54];
  boolean TWO[]    = new boolean[54];
  boolean THREE[]  = new boolean[54];
  boolean FOUR[]   = new boolean[54];
  boolean FIVE[]   = new boolean[54];
  boolean SIX[]    = new boolean[54];
  boolean SEVEN[]  = new boolean[54];
  boolean EIGHT[]  = new boolean[54];
  boolean NINE[]   = new boolean[54];
  boolean ZERO[]   = new boolean[54];
  boolean STAR[]   = new boolean[54];
  boolean POINT[]  = new boolean[54];

  public String getAppletInfo() {
    return "LCD Display by Alex Example";
  }

  /**
   * Draws the part of s that falls inside the panel, starting at the current Offset. Once
   * ScrollStateEnd is negative, that many leading characters are skipped as already off the left
   * edge, and drawing stops at the last visible cell or the end of s. Each character's colour
   * comes from the same position in COLORn: r, g, o, y, b or w; any other letter keeps the
   * previous colour. The COLOR string therefore needs a letter for every position the loop
   * reaches.
   */
  public void DrawLCDString(Graphics g, String s)
  {
    Dimension d=size();

    separated = new char[s.length()];
    s.getChars(0, s.length(), separated, 0);

    int numCharsDrawn=0;
    if(ScrollStateEnd<0) numCharsDrawn=-ScrollStateEnd;

    int numCharsToDraw;
    modeStr = getParameter("MODE");
    int mode = modeStr==null?16:Integer.valueOf(modeStr).intValue();
    // Visible cells are the inner width (the frame takes 5 px each side) over 18 px per glyph in
    // mode 1 (6 dots at 3 px) or 12 px otherwise (6 dots at 2 px). Example: width 226 in the
    // default mode gives 216/12 = 18 cells; with ScrollStateEnd 17 the count is 2, so only s[0] is
    // drawn.
    if(mode==1) numCharsToDraw=((d.width-10)/18)-ScrollStateEnd+1;
    else numCharsToDraw=((d.width-10)/12)-ScrollStateEnd+1;
    // The loop stops one short of this count, so capping at length+1 keeps it from indexing past
    // the last character.
    if(numCharsToDraw>s.length()+1) numCharsToDraw=s.length()+1;

    String tempStr = getParameter("COLOR" + index);
    separated2 = new char[tempStr.length()];
    tempStr.getChars(0, tempStr.length(), separated2, 0);

    for(int i=numCharsDrawn;i<numCharsToDraw-1;i++) {
        if(separated2[i]=='r') textColor=red;
        if(separated2[i]=='g') textColor=green;
        if(separated2[i]=='o') textColor=orange;
        if(separated2[i]=='y') textColor=yellow;
        if(separated2[i]=='b') textColor=blue;
        if(separated2[i]=='w') textColor=white;
        // A space draws nothing but still moves the cursor one cell; a character with no glyph
        // below neither draws nor moves it.
        if(separated[i]==' ') Offset+=6;
        if(separated[i]=='1') DrawLCDChar(g, textColor, ONE);
        if(separated[i]=='2') DrawLCDChar(g, textColor, TWO);
        if(separated[i]=='3') DrawLCDChar(g, textColor, THREE);
        if(separated[i]=='4') DrawLCDChar(g, textColor, FOUR);
        if(separated[i]=='5') DrawLCDChar(g, textColor, FIVE);
        if(separated[i]=='6') DrawLCDChar(g, textColor, SIX);
        if(separated[i]=='7') DrawLCDChar(g, textColor, SEVEN);
        if(separated[i]=='8') DrawLCDChar(g, textColor, EIGHT);
        if(separated[i]=='9') DrawLCDChar(g, textColor, NINE);
        if(separated[i]=='0') DrawLCDChar(g, textColor, ZERO);
        if(separated[i]=='.') DrawLCDChar(g, textColor, POINT);
        if(separated[i]=='*') DrawLCDChar(g, textColor, STAR);
        if(separated[i]=='A') DrawLCDChar(g, textColor, glyphA);
        if(separated[i]=='B') DrawLCDChar(g, textColor, glyphB);
        if(separated[i]=='C') DrawLCDChar(g, textColor, glyphC);
        if(separated[i]=='D') DrawLCDChar(g, textColor, glyphD);
        if(separated[i]=='E') DrawLCDChar(g, textColor, glyphE);
        if(separated[i]=='F') DrawLCDChar(g, textColor, glyphF);
        if(separated[i]=='G') DrawLCDChar(g, textColor, glyphG);
        if(separated[i]=='H') DrawLCDChar(g, textColor, glyphH);
        if(separated[i]=='I') DrawLCDChar(g, textColor, glyphI);
        if(separated[i]=='J') DrawLCDChar(g, textColor, glyphJ);
        if(separated[i]=='K') DrawLCDChar(g, textColor, glyphK);
        if(separated[i]=='L') DrawLCDChar(g, textColor, glyphL);
        if(separated[i]=='M') DrawLCDChar(g, textColor, glyphM);
        if(separated[i]=='N') DrawLCDChar(g, textColor, glyphN);
        if(separated[i]=='O') DrawLCDChar(g, textColor, glyphO);
        if(separated[i]=='P') DrawLCDChar(g, textColor, glyphP);
        if(separated[i]=='Q') DrawLCDChar(g, textColor, glyphQ);
        if(separated[i]=='R') DrawLCDChar(g, textColor, glyphR);
        if(separated[i]=='S') DrawLCDChar(g, textColor, glyphS);
        if(separated[i]=='T') DrawLCDChar(g, textColor, glyphT);
        if(separated[i]=='U') DrawLCDChar(g, textColor, glyphU);
        if(separated[i]=='V') DrawLCDChar(g, textColor, glyphV);
        if(separated[i]=='W') DrawLCDChar(g, textColor, glyphW);
        if(separated[i]=='X') DrawLCDChar(g, textColor, glyphX);
        if(separated[i]=='Y') DrawLCDChar(g, textColor, glyphY);
        if(separated[i]=='Z') DrawLCDChar(g, textColor, glyphZ);
    }
  }

  /**
   * Sets colour c and walks the 54 entries row by row, pos = row*6 + column, drawing a dot for
   * each true entry at dot column Offset+i and row j, then moves Offset one 6-dot cell right.
   * Example: glyph[13] is row 2, column 1, drawn at dot (Offset+1, 2).
   */
  public void DrawLCDChar(Graphics g, Color c, boolean glyph[])
  {
    int i, j, pos=0;
    g.setColor(c);
    for(j=0;j<=8;j++)
    {
      for(i=0;i<=5;i++)
      {
        if(glyph[pos]==true) drawDot(g, i+Offset, j);
        pos++;
      }
    }
    Offset+=6;
  }

  /**
   * Builds every glyph bitmap, paints the static background into buffer2 and sets the scroll state
   * and timing from the applet parameters.
   */
  public void init() {

    // i*6 + c sets column c in each of rows 0 to 8, giving full-height vertical strokes in columns
    // 0, 2, 3 or 4.
    for(int i=0;i<=8;i++)
    {
      glyphA[i*6+4]=true;
      glyphA[i*6]=true;
      glyphB[i*6]=true;
      glyphC[i*6]=true;
      glyphD[i*6]=true;
      glyphE[i*6]=true;
      glyphF[i*6]=true;
      glyphG[i*6]=true;
      glyphH[i*6]=true;
      glyphH[i*6+4]=true;
      glyphI[i*6+2]=true;
      glyphJ[i*6+4]=true;
      glyphK[i*6]=true;
      glyphL[i*6]=true;
      glyphM[i*6]=true;
      glyphM[i*6+4]=true;
      glyphN[i*6]=true;
      glyphN[i*6+4]=true;
      glyphO[i*6]=true;
      glyphO[i*6+4]=true;
      glyphP[i*6]=true;
      glyphQ[i*6+4]=true;
      glyphR[i*6]=true;
      glyphT[i*6+2]=true;
      glyphT[i*6+2]=true;
      glyphU[i*6]=true;
      glyphU[i*6+4]=true;
      glyphV[i*6]=true;
      glyphV[i*6+4]=true;
      glyphW[i*6]=true;
      glyphW[i*6+4]=true;
      ONE[i*6+3]=true;
    }
    // With i from 1 to 3, index i is row 0, i+24 is row 4 and i+48 is row 8, giving three-dot
    // horizontal bars; i*6 + base instead steps down three consecutive rows in one column.
    for(int i=1;i<=3;i++)
    {
      glyphB[i]=true;
      glyphP[i]=true;
      glyphR[i]=true;
      glyphQ[i]=true;
      glyphH[i+24]=true;
      glyphP[i+24]=true;
      glyphR[i+24]=true;
      glyphQ[i+24]=true;
      glyphB[i+24]=true;
      glyphC[i+49]=true;
      glyphE[i+48]=true;
      glyphG[i+48]=true;
      glyphJ[i+48]=true;
      glyphB[i+48]=true;
      glyphC[i+1]=true;
      glyphG[i+25]=true;
      glyphN[i*6+14]=true;
      glyphP[i*6+4]=true;
      glyphQ[i*6]=true;
      glyphR[i*6+4]=true;
      glyphS[i*6]=true;
      EIGHT[i+24]=true;
      EIGHT[i+48]=true;
      EIGHT[i*6+24]=true;
      EIGHT[i*6+28]=true;
      EIGHT[i+6]=true;
      NINE[i+6]=true;
      NINE[i+24]=true;
      NINE[i+48]=true;
      TWO[i+6]=true;
      TWO[i*6+10]=true;
      THREE[i+6]=true;
      THREE[i+48]=true;
      FIVE[i+24]=true;
      FIVE[i+48]=true;
      FIVE[i*6+28]=true;
      FIVE[i*6+6]=true;
      SIX[i+24]=true;
      SIX[i+48]=true;
      SIX[i*6+28]=true;
      SIX[i*6+24]=true;
      glyphA[i+30]=true;
      STAR[i+18]=true;
      STAR[i+30]=true;
    }

    // With i from 0 to 4, i alone spans all five used columns of row 0 and i+48 those of row 8;
    // i*6 + base steps through five rows.
    for(int i=0;i<=4;i++)
    {
      NINE[i*6+22]=true;
      glyphZ[i]=true;
      glyphZ[i+48]=true;
      glyphT[i]=true;
      glyphI[i]=true;
      glyphI[i+48]=true;
      glyphE[i]=true;
      glyphF[i]=true;
      glyphG[i]=true;
      glyphJ[i]=true;
      glyphL[i+48]=true;
      glyphO[i]=true;
      glyphO[i+48]=true;
      glyphU[i+48]=true;
      glyphS[i]=true;
      glyphS[i+48]=true;
      STAR[i+24]=true;
      TWO[i+48]=true;
      FOUR[i+30]=true;
      FOUR[i*6+6]=true;
      FOUR[i*6+27]=true;
      FIVE[i+6]=true;
      SEVEN[i+6]=true;
    }

    /* Cut away the dots that the loops set too much */

    glyphC[0]=false;
    glyphC[6]=false;
    glyphC[42]=false;
    glyphC[48]=false;
    glyphJ[52]=false;
    glyphO[0]=false;
    glyphO[4]=false;
    glyphO[48]=false;
    glyphO[52]=false;
    glyphU[48]=false;
    glyphU[52]=false;
    glyphS[0]=false;
    glyphS[52]=false;
    glyphV[42]=false;
    glyphV[48]=false;
    glyphV[46]=false;
    glyphV[52]=false;
    glyphW[48]=false;
    glyphW[52]=false;
    glyphA[0]=false;
    glyphA[4]=false;
    glyphA[6]=false;
    glyphA[10]=false;
    glyphG[0]=false;
    glyphG[48]=false;
    STAR[26]=false;
    ONE[3]=false;

    // Upper half of X only, rows 0 to 4; index 26 is row 4, column 2, the centre.
    glyphX[0]=true;
    glyphX[4]=true;
    glyphX[6]=true;
    glyphX[10]=true;
    glyphX[13]=true;
    glyphX[15]=true;
    glyphX[19]=true;
    glyphX[21]=true;
    glyphX[26]=true;

    /* Y starts from the upper half of X, ZERO from O */

    for(int i=0;i<=53;i++)
    {
      glyphY[i]=glyphX[i];
      ZERO[i]=glyphO[i];
    }
    // Adds a stem in column 2 from row 4 to row 8: indices 26, 32, 38, 44 and 50.
    for(int i=0;i<=4;i++)
    {
      glyphY[i*6+2+24]=true;
    }
    // Clears the top bar and the row-1 outer dots copied from O; ZERO[7] to ZERO[9] later fill row
    // 1, columns 1 to 3.
    ZERO[1]=false;
    ZERO[2]=false;
    ZERO[3]=false;
    ZERO[6]=false;
    ZERO[10]=false;

    // Lower half of X, set only after Y has copied the upper half.
    glyphX[31]=true;
    glyphX[33]=true;
    glyphX[37]=true;
    glyphX[39]=true;
    glyphX[42]=true;
    glyphX[46]=true;
    glyphX[48]=true;
    glyphX[52]=true;
    glyphZ[10]=true;
    glyphZ[15]=true;
    glyphZ[21]=true;
    glyphZ[26]=true;
    glyphZ[31]=true;
    glyphZ[37]=true;
    glyphZ[42]=true;
    glyphA[2]=true;
    glyphA[7]=true;
    glyphA[9]=true;
    glyphS[25]=true;
    glyphS[26]=true;
    glyphS[33]=true;
    glyphS[40]=true;
    glyphS[46]=true;
    glyphW[44]=true;
    glyphW[49]=true;
    glyphW[51]=true;
    glyphV[43]=true;
    glyphV[50]=true;
    glyphV[45]=true;
    glyphJ[42]=true;
    glyphC[7]=true;
    glyphC[43]=true;
    glyphM[7]=true;
    glyphM[9]=true;
    glyphM[14]=true;
    glyphR[31]=true;
    glyphR[38]=true;
    glyphR[45]=true;
    glyphR[52]=true;
    glyphN[13]=true;
    glyphN[39]=true;
    glyphK[4]=true;
    glyphK[10]=true;
    glyphK[15]=true;
    glyphK[20]=true;
    glyphK[25]=true;
    glyphK[32]=true;
    glyphK[39]=true;
    glyphK[46]=true;
    glyphK[52]=true;
    glyphE[52]=true;
    glyphF[25]=true;
    glyphE[25]=true;
    glyphF[26]=true;
    glyphE[26]=true;
    glyphG[34]=true;
    glyphG[40]=true;
    glyphG[46]=true;
    STAR[12]=true;
    STAR[14]=true;
    STAR[16]=true;
    STAR[36]=true;
    STAR[38]=true;
    STAR[40]=true;
    ZERO[7]=true;
    ZERO[8]=true;
    ZERO[9]=true;
    glyphD[1]=true;
    glyphD[2]=true;
    glyphD[9]=true;
    glyphD[16]=true;
    glyphD[22]=true;
    glyphD[28]=true;
    glyphD[34]=true;
    glyphD[40]=true;
    glyphD[45]=true;
    glyphD[49]=true;
    glyphD[50]=true;
    glyphB[10]=true;
    glyphB[16]=true;
    glyphB[22]=true;
    glyphB[34]=true;
    glyphB[40]=true;
    glyphB[46]=true;
    POINT[43]=true;
    POINT[44]=true;
    POINT[49]=true;
    POINT[50]=true;
    ONE[24]=true;
    ONE[19]=true;
    ONE[14]=true;
    ONE[50]=true;
    ONE[52]=true;
    TWO[43]=true;
    TWO[38]=true;
    TWO[33]=true;
    TWO[12]=true;
    SEVEN[16]=true;
    SEVEN[22]=true;
    SEVEN[27]=true;
    SEVEN[33]=true;
    SEVEN[38]=true;
    SEVEN[44]=true;
    SEVEN[49]=true;
    THREE[12]=true;
    THREE[16]=true;
    THREE[22]=true;
    THREE[27]=true;
    THREE[33]=true;
    THREE[40]=true;
    THREE[46]=true;
    THREE[42]=true;
    FIVE[42]=true;
    SIX[24]=true;
    SIX[19]=true;
    SIX[14]=true;
    SIX[9]=true;
    EIGHT[12]=true;
    EIGHT[16]=true;
    EIGHT[18]=true;
    EIGHT[22]=true;
    NINE[12]=true;
    NINE[16]=true;
    NINE[18]=true;
    NINE[42]=true;

    Dimension d = size();

    /* Make the background image for double buffering */

       if ((buffer2 == null) || 
           (d.width != buffersize2.width) || 
           (d.height != buffersize2.height)) {
            // The background is rebuilt only when missing or when the applet size no longer
            // matches the stored size.
            buffer2 = createImage(d.width, d.height);
            buffersize2 = d;
            bu2 = buffer2.getGraphics();
    }

    int k;
    modeStr = getParameter("MODE");
    int mode = modeStr==null?16:Integer.valueOf(modeStr).intValue();
    // k moves the frame's lower edges down 11 px in mode 1, where the 3 px dot pitch makes the
    // nine dot rows taller than the 2 px pitch does.
    if(mode==1) k=11; else k=0;



    /* Draw the LCD stuff on the backbuffer */

    bu2.setColor(black);
    // Black panel face behind the dots; the lines after it draw a bevelled border in shades of
    // white and gray, one ring per pixel inward.
    bu2.fillRect(5, 5, d.width-10, 30);
    bu2.drawLine(0, 0, d.width-1, 0);
    bu2.drawLine(d.width-1, 0, d.width-1, 28+k);
    bu2.drawLine(d.width-1, 28+k, 0, 28+k);
    bu2.drawLine(0, 28+k, 0, 0);

    bu2.setColor(white);
    bu2.drawLine(4, 24+k, d.width-5, 24+k);
    bu2.drawLine(d.width-5, 24+k, d.width-5, 4);
    bu2.drawLine(1, 27+k, 1, 1);
    bu2.drawLine(1, 1, d.width-2, 1);

    bu2.setColor(gray);
    bu2.drawLine(d.width-6, 4, 4, 4);
    bu2.drawLine(4, 4, 4, 23+k);
    bu2.drawLine(d.width-2, 1, d.width-2, 27+k);
    bu2.drawLine(d.width-2, 27+k, 1, 27+k);

    bu2.setColor(lightgray);
    bu2.drawLine(2, 26+k, 2, 2);
    bu2.drawLine(2, 2, d.width-3, 2);

    bu2.setColor(darkgray);
    bu2.drawLine(d.width-3, 2, d.width-3, 26+k);
    bu2.drawLine(d.width-3, 26+k, 2, 26+k);

    bu2.setColor(middlegray);
    bu2.drawLine(3, 25+k, 3, 3);
    bu2.drawLine(3, 3, d.width-4, 3);
    bu2.drawLine(d.width-4, 3, d.width-4, 25+k);
    bu2.drawLine(d.width-4, 25+k, 3, 25+k);

    bu2.setColor(darkgreen);

    /* Draw the Dots */

    if(mode==1)
     for(int u=0;u<=(d.width-12)/3;u++)
      for(int t=0;t<=8;t++)
        {
          bu2.fillRect(6+u*3, 7+t*3, 2, 2);
        }
    else
     for(int u=0;u<=(d.width-12)/2;u++)
      for(int t=0;t<=8;t++)
        {
          bu2.fillRect(6+u*2, 6+t*2, 1, 1);
        }


    /* Initialize the variables */

    index=1;
    String tempStr = getParameter("NUM");
    StringNum=tempStr==null?16:Integer.valueOf(tempStr).intValue();
    StringNum++;
    tempStr = getParameter("SPEED");
    Speed=tempStr==null?16:Integer.valueOf(tempStr).intValue();

    Offset=0;
    index=1;
    ScrollIn=true;
    str = getParameter("TEXT" + index);
    // Start values for scrolling; paint sets them again from the applet width.
    ScrollStateEnd=18;
    ScrollStateStart=str.length();
    notdraw=true;
    Offset=ScrollStateEnd*6;
    firsttime=true;
  }

  /**
   * Maps dot (x, y) to pixels: in mode 1 a 2x2 square every 3 px from (6, 7), otherwise a single
   * pixel every 2 px from (6, 6). Any MODE other than 1, including none, picks the small grid.
   * Example: dot (10, 4) in the default mode fills pixel (26, 14).
   */
  public void drawDot(Graphics g, int x, int y)
  {
    modeStr = getParameter("MODE");
    int mode = modeStr==null?16:Integer.valueOf(modeStr).intValue();
    if(mode==1) g.fillRect(6+x*3, 7+y*3, 2, 2);
    else g.fillRect(6+x*2, 6+y*2, 1, 1);
  }

  /**
   * Shows the bare background and restarts scrolling from TEXT1 just beyond the right edge, locked
   * so run cannot draw a frame mid-reset. Example: width 226 in the default mode gives 216/12 + 1
   * = 19 cells; run draws nothing at 19 and 18 and first shows s[0] at 17.
   */
  public synchronized void paint(Graphics g) {

    Dimension d = size();

    // The compose buffer is created lazily and recreated after a resize; run does the same under
    // the same lock.
    if ((buffer == null) || 
        (d.width != buffersize.width) || 
        (d.height != buffersize.height)) {
      buffer = createImage(d.width, d.height);
      buffersize = d;
      bu = buffer.getGraphics();
    }

    /* Copy the background image on paint requests */

    bu.drawImage(buffer2, 0, 0, null);
    g.drawImage(buffer, 0, 0, null);
    index=1;
    ScrollIn=true;
    str = getParameter("TEXT" + index);
    modeStr = getParameter("MODE");
    int mode = modeStr==null?16:Integer.valueOf(modeStr).intValue();
    if(mode==1) ScrollStateEnd=((d.width-10)/18)+1;
    else ScrollStateEnd=((d.width-10)/12)+1;
    ScrollStateStart=str.length();
    notdraw=true;
    Offset=ScrollStateEnd*6;
    firsttime=true;

  }

  /**
   * Returning true marks the click as handled; nothing else happens.
   */
  public boolean mouseUp(Event e, int x, int y) {
    return true;
  }

  /**
   * Creates a worker only when none is registered, so repeated start calls do not launch two
   * scrolling threads.
   */
  public void start() {
    if (killme == null) {
      killme = new Thread(this);
      killme.start();
    }
  }

  /**
   * Clearing killme is the only stop signal: the worker notices it after its current sleep and
   * frame and leaves its loop.
   */
  public void stop() {
    /* Stop Thread */
    killme = null;
  }

  /**
   * Worker loop: every Speed*10 ms it draws one frame and moves the text one cell left, until stop
   * or a newer start replaces killme.
   */
  public void run() {

    // Draws straight onto the screen rather than waiting for paint.
    Graphics g = getGraphics();

    Dimension d = size();

    // buffer is shared with paint, so its creation is locked; buffer2 normally exists from init
    // and is rebuilt here only if the size changed.
    synchronized (this) {
      if ((buffer == null) || 
          (d.width != buffersize.width) || 
          (d.height != buffersize.height)) {
        buffer = createImage(d.width, d.height);
        buffersize = d;
        bu = buffer.getGraphics();
      }
    }

    if ((buffer2 == null) || 
        (d.width != buffersize2.width) || 
        (d.height != buffersize2.height)) {
      buffer2 = createImage(d.width, d.height);
      buffersize2 = d;
      bu2 = buffer2.getGraphics();
    }

    /* Scroll until the thread is stopped */

    while (killme == Thread.currentThread()) {
      try {
        // An interrupt just ends the sleep early; the loop condition decides whether to continue.
        Thread.sleep(Speed*10);
      } catch (InterruptedException e) { }

      synchronized (this) {
        str = getParameter("TEXT" + index);
        // A string of length n has fully left the panel when ScrollStateEnd reaches -(n+1); for 5
        // characters, at -6. The next string then starts just beyond the right edge, and index
        // wraps from NUM back to 1.
        if(str.length()==(-ScrollStateEnd)-1)
        {
          index++;
          if(index>=StringNum)
          {
            index=1;
          }
          str = getParameter("TEXT" + index);
          modeStr = getParameter("MODE");
          int mode = modeStr==null?16:Integer.valueOf(modeStr).intValue();
          if(mode==1) ScrollStateEnd=((d.width-10)/18)+1;
          else ScrollStateEnd=((d.width-10)/12)+1;
          ScrollStateStart=str.length();
          notdraw=true;
        }

        /* Copy the background on each cycle */

        bu.drawImage(buffer2, 0, 0, null);
        firsttime=false;
        // Converts cells to dots; a negative position is clamped to 0 because DrawLCDString skips
        // the characters already off the left edge instead. Example: at ScrollStateEnd -2, s[2] is
        // drawn at dot column 0.
        Offset=ScrollStateEnd*6;
        if(Offset<0) Offset=0;
        DrawLCDString(bu, str);
        g.drawImage(buffer, 0, 0, null);
        // One whole cell per tick, so the text moves 6 dots at a time.
        ScrollStateEnd--;
      }
    }
    if (killme == Thread.currentThread()) killme = null;
  }
}
