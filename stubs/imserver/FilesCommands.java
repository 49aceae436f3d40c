package imserver;

/*
 * Stands in for what the file server's operator puts there: the emoticon bundle that the SDK
 * downloads under one fixed file ID (EmoticonGifLoader, ChatMessageApi.downloadResource). Built
 * from stubs/data/emoticons: face.xml, one placeholder GIF served under every face's name, and
 * the delete button. Body: a JSON array [{name: byteLength}, ...] padded with spaces to 1402
 * bytes, then the files back to back in that order. Upload and download by ID are ImServer's.
 */

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FilesCommands {
	public static final String EMOTICON_FILE_ID = "c00491677735021792154de316703732c531514bce841cfe25872";
	static final int HEADER_LENGTH = 1402;

	public FilesCommands(ImServer server) {
		server.addHttpHandler("/file/" + EMOTICON_FILE_ID, exchange -> {
			byte[] bundle;
			try {
				bundle = emoticonBundle(new File(System.getProperty("imserver.data", "stubs/data"), "emoticons"));
			} catch (IOException | JSONException e) {
				ImServer.reply(exchange, 500, new byte[0]);
				return;
			}
			ImServer.reply(exchange, 200, bundle);
		});
	}

	static byte[] emoticonBundle(File dir) throws IOException, JSONException {
		byte[] faceXml = Files.readAllBytes(new File(dir, "face.xml").toPath());
		byte[] gif = Files.readAllBytes(new File(dir, "face.gif").toPath());
		Map<String, byte[]> files = new LinkedHashMap<>();
		files.put("face.xml", faceXml);
		Matcher m = Pattern.compile("<Face\\b[^>]*\\bname=\"([^\"]+)\"[^>]*\\bext=\"([^\"]+)\"")
				.matcher(new String(faceXml, StandardCharsets.UTF_8));
		while (m.find()) {
			files.put(m.group(1) + "." + m.group(2), gif);
		}
		files.put("emoticon_delete_button@2x.png", Files.readAllBytes(new File(dir, "delete.png").toPath()));

		JSONArray header = new JSONArray();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Map.Entry<String, byte[]> e : files.entrySet()) {
			header.put(new JSONObject().put(e.getKey(), e.getValue().length));
			body.write(e.getValue());
		}
		byte[] head = header.toString().getBytes(StandardCharsets.UTF_8);
		if (head.length > HEADER_LENGTH) {
			throw new IOException("emoticon header longer than " + HEADER_LENGTH);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(head);
		for (int i = head.length; i < HEADER_LENGTH; i++) {
			out.write(' ');
		}
		body.writeTo(out);
		return out.toByteArray();
	}
}
