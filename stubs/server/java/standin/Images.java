/*
 * STAND-IN: article images of the local stand-in server (see StandInServer): small solid-colour
 * placeholder PNGs made on the fly, no picture is fetched or stored.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * GET /img/{name}.png?w=&h=&c= : a w x h (default 320 x 180, at most 1600) PNG of one colour: c
 * (RRGGBB), else the name's last segment when that is RRGGBB, else a colour picked from the name.
 */
class Images implements StandInServer.Handler {
	private static final int[] PALETTE = { 0x008751, 0x1565C0, 0xC62828, 0x6A1B9A, 0xEF6C00, 0x00838F, 0x2E7D32, 0x4E342E, 0x37474F, 0xAD1457 };

	@Override
	public Object handle(StandInServer.Call c) throws IOException {
		if (!c.method.equals("GET") || c.path.isEmpty()) return null;
		String name = String.join("/", c.path).replaceAll("\\.png$", "");
		String last = name.substring(name.lastIndexOf('/') + 1);
		String hex = c.q("c") != null ? c.q("c") : last;
		int rgb = hex.matches("[0-9a-fA-F]{6}") ? Integer.parseInt(hex, 16) : PALETTE[Math.floorMod(name.hashCode(), PALETTE.length)];
		int w = Math.max(1, Math.min(1600, c.qInt("w", 320))), h = Math.max(1, Math.min(1600, c.qInt("h", 180)));
		return StandInServer.Reply.bytes("image/png", png(w, h, rgb));
	}

	static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			byte[] row = new byte[1 + 3 * w];
			for (int x = 0; x < w; x++) {
				row[1 + 3 * x] = (byte) (rgb >> 16);
				row[2 + 3 * x] = (byte) (rgb >> 8);
				row[3 + 3 * x] = (byte) rgb;
			}
			for (int y = 0; y < h; y++)
				z.write(row);
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(w);
		d.writeInt(h);
		d.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
