/*
 * Draws one image stretched to the canvas size, over either a chosen fill colour or a cleared
 * background. Changing the colour or the image triggers a repaint.
 */
package unlimited.b;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class ImageCanvas extends Canvas {

    private java.awt.Image image;
    private Color background = null;
    Applet applet = null;

    public ImageCanvas(Image image) {
        this.image = image;
        // The initial size comes from the image, and AWT reports -1 for a dimension it does not
        // yet know.
        setSize(this.image.getWidth(this), this.image.getHeight(this));
    }

    public void paint(Graphics g) {
        if (background != null) {
            g.setColor(background);
            g.fillRect(0, 0, getSize().width, getSize().height);
        } else
            g.clearRect(0, 0, getSize().width, getSize().height);
        // The image is scaled to the current size, and passing this as observer repaints the
        // canvas as more of the image loads.
        g.drawImage(image, 0, 0, getSize().width, getSize().height, this);
    }

    public void setBackgroundColor(Color color) {
        background = color;
        repaint();
    }

    /*
      Set the image.
    */
    public void setImage(Image image) {
        this.image = image;
        repaint();
    }

    /**
     * Going straight to paint skips AWT's default background clear, since paint already fills or
     * clears the area itself.
     */
    public void update(Graphics g) {
        paint(g);
    }

}
