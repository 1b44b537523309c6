package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Image codes (a picture of four characters to type back): each one asked for is kept in the list
 * "imageCodes" {codeId, code, scene} and checked once; a wrong or unknown code answers 1007.
 */
final class ImageCodeHandler {
    private static final String LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(CloudServer server) {
        server.onOpen("user.account.ImageValidCodeGet", call -> {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                code.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
            }
            String codeId = UUID.randomUUID().toString();
            call.state.list("imageCodes").put(new JSONObject().put("codeId", codeId).put("code", code.toString()));
            return new JSONObject().put("codeId", codeId)
                    .put("image", picture(code.toString(), call.params.optInt("width", 150), call.params.optInt("height", 50)));
        });
        server.onOpen("user.account.VerifyCodeCheck", call -> {
            JSONArray codes = call.state.list("imageCodes"); 
            for (int i = 0; i < codes.length(); i++) {
                JSONObject code = codes.getJSONObject(i);
                if (code.getString("codeId").equals(call.params.optString("account"))) {
                    codes.remove(i);
                    if (code.getString("code").equalsIgnoreCase(call.params.optString("verifyCode"))) {
                        return null;
                    }
                    break;
                }
            }
            throw new CloudError(1007, "wrong image code");
        });
    }

    /** The code drawn dark on light, as a Base64 PNG. */
    private static String picture(String code, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0x263238));
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, height * 2 / 3));
        g.drawString(code, width / 8, height * 3 / 4);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }
}
