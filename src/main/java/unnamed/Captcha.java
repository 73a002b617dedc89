package unnamed;

/** An image captcha of the second account API: the image, and the token that its answer goes with. */
public class Captcha {
    public byte[] imageData;
    public String token;
}
