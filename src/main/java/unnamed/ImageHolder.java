/*
 * Holds a name, a description and an image loaded from the resource path "/" + source, so
 * "icon.png" becomes "/icon.png"; if loading throws IOException, image stays null.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageHolder { // an image resource with a name and a description
    public String name;
    public String description;
    public Image image;

    public ImageHolder(String name, String description, String source) {
        this.name = name;
        this.description = description;

        try {
            this.image = Image.createImage("/" + source);
        } catch (IOException e) {
        }

    }
}
