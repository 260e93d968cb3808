/*
 * Runs a timed x-ray minigame: the screen is blacked out except for a cursor window that the
 * player drags to find a bone hidden at a random spot. setUp loads the images, centres the cursor
 * and places the bone, and begin sets the 300 timer. Each update checks alignment, moves the
 * cursor by the drag deltas within the inset area, succeeds on a tap while aligned, and counts the
 * timer down. paint draws the bone and cursor, then covers everything around the cursor rectangle
 * inside the 18 px border.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class XRayScreen extends Minigame {

    public boolean aligned=false;

    /**
     * Alignment tolerance in pixels per axis.
     */
    public int margin=8;
    public int boneX=0;
    public int boneY=0;
    public int cursorX=0;
    public int cursorY=0;
    public Image boneImage;
    public Image cursorImage;
    public int shiftX=0;
    public int shiftY=0;

    public XRayScreen(HospitalGame hospital,int level,int messageIndex) {
        super(hospital,level,messageIndex);
    }
    
    public void begin() {
       timer=300;
       finished=false;
    }

    public void setUp() {
        boneImage=GameController.loadImage2("/mg_xray_bone.png");
        cursorImage=GameController.loadImage2("/mg_xray_cursor.png");

        Image background=hospital.gameController.xrayBackground;
        int bx=(GameController.screenWidth-background.getWidth())/2;
        int by=(GameController.screenHeight-background.getHeight())/2;
        cursorX=bx+(background.getWidth()-cursorImage.getWidth())/2;
        cursorY=by+(background.getHeight()-cursorImage.getHeight())/2;
        int edge=18;



        // The random range excludes both edges plus one and a half cursor sizes. For a 200 px
        // background, an 18 px edge and a 40 px cursor, randWidth is 200-(36+60)=104, added to an
        // offset of edge plus half a cursor.
        int randWidth=background.getWidth()-(edge*2+cursorImage.getWidth()+cursorImage.getWidth()/2);
        int randHeight=background.getHeight()-(edge*2+cursorImage.getHeight()+cursorImage.getHeight()/2);
        boneX=hospital.gameController.randomInt(randWidth)+bx+edge+cursorImage.getWidth()/2;
        boneY=hospital.gameController.randomInt(randHeight)+by+edge+cursorImage.getHeight()/2;
    }

    public void update() {
        if (!playing()) return;
        checkAlignment();
        Image background=hospital.gameController.xrayBackground;
        int bx=(GameController.screenWidth-background.getWidth())/2;
        int by=(GameController.screenHeight-background.getHeight())/2;
        int edge=18;
        int left=bx+edge;
        int right=bx+background.getWidth()-(edge+cursorImage.getWidth());
        int top=by+edge;
        int bottom=by+background.getHeight()-(edge+cursorImage.getHeight());
        // The drag deltas are subtracted from the cursor position. The clamps keep the whole
        // cursor inside the 18 px inset.
        cursorY-=hospital.gameController.dragDy;
        if (cursorY<top) cursorY=top;
        if (cursorY>bottom) cursorY=bottom;
        cursorX-=hospital.gameController.dragDx;
        if (cursorX<left) cursorX=left;
        if (cursorX>right) cursorX=right;

        // aligned was computed at the start of this update, before the cursor moved.
        if (hospital.gameController.wasTapped()&&aligned) {
            succeeded=true;
            finish();
        }
        if (finished==false) {
           // Every 25th frame takes 10 off the timer; starting from 300 it finishes after 30
           // such steps.
           if (hospital.gameController.frameCount%25==0) {
              timer-=10;
              if (timer<=0) finish();
           }
        }
    }


    public void paint(Graphics g) {
        Image background=hospital.gameController.xrayBackground;


        int bx=(GameController.screenWidth-background.getWidth())/2;
        int by=(GameController.screenHeight-background.getHeight())/2;

        g.drawImage(background,bx,by,Graphics.TOP|Graphics.LEFT);
        int left=bx;
        int top=by;
        int border=18;
        g.drawImage(boneImage,boneX,boneY,0);
        g.drawImage(cursorImage,cursorX,cursorY,0);
        // black out everything around the cursor window
        g.setColor(0,0,0);
        // Four rectangles cover the areas above, below, left of and right of the cursor window.
        g.fillRect(left+border,top+border,(background.getWidth()-border*2),((cursorY-top)-border));
        g.fillRect(left+border,cursorY+cursorImage.getHeight(),background.getWidth()-border*2,((top+background.getHeight()-border)-(cursorY+cursorImage.getHeight())));
        g.fillRect(left+border,top+border,(cursorX-(left+border)),background.getHeight()-border*2);
        g.fillRect(cursorX+cursorImage.getWidth(),top+border,(left+background.getWidth()-(cursorX+cursorImage.getWidth()))-border,background.getHeight()-border*2);

       BitmapFont font=hospital.gameController.font;
       font.setFont(2);
       int height=font.lineHeight;

       if (aligned) {
          Image overlay=hospital.gameController.xrayOverlay;
          g.drawImage(overlay,boneX+(boneImage.getWidth()-overlay.getWidth())/2,boneY+(boneImage.getHeight()-overlay.getHeight())/2,0);
       }
       
       if (finished==false) {
           font.drawCentered(g, hospital.gameController.getText(76)+" "+timer,by+height/2,GameController.screenWidth);
       }
    }

    public void checkAlignment() {
       int x=cursorX+cursorImage.getWidth()/2;
       int y=cursorY+cursorImage.getHeight()/2;
       int ox=boneX+boneImage.getWidth()/2;
       int oy=boneY+boneImage.getHeight()/2;
       // Aligned means both centres are less than margin pixels apart on each axis.
       if (Math.abs(x-ox)<margin && Math.abs(y-oy)<margin) {
           aligned=true;
       } else aligned=false;
    }

}
