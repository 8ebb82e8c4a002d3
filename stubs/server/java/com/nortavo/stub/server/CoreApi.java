/* Part of the API stand-in (see ShopServer): the endpoints of one area of the app. */
package com.nortavo.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Core: the launch data (splash image), the version check, the HTTP DNS answer and placeholder images.
 * Data (core.json): version {current, is_force, description, download_url},
 * load {url: {url, is_use}} (the LoadModel that /Index/appLoadInit answers).
 */
class CoreApi {

    static void register(ShopServer s) {
        s.route("/Index/appLoadInit", req -> s.data("core").getAsJsonObject("load"));
        s.route("/Index/checkUpdate", req -> {
            String ver = req.need("ver");
            JsonObject version = s.data("core").getAsJsonObject("version");
            String current = version.get("current").getAsString();
            JsonObject upgrade = new JsonObject();
            upgrade.addProperty("is_upgrade", compareVersions(current, ver) > 0 ? "Y" : "N");
            upgrade.addProperty("is_force", version.get("is_force").getAsString());
            upgrade.addProperty("description", version.get("description").getAsString());
            upgrade.addProperty("download_url", version.get("download_url").getAsString());
            return upgrade;
        });
    }

    /** Compares dotted versions part by part, numerically where both parts are numbers ("1.10" > "1.9"). */
    static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            if (x.matches("\\d+") && y.matches("\\d+")) {
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } else {
                c = x.compareTo(y);
            }
            if (c != 0) return c;
        }
        return 0;
    }

    /** The HTTP DNS answer: every host asked for resolves to this machine. */
    static String dns(ShopServer s, ShopServer.Req req) {
        String host = req.get("host");
        JsonObject answer = new JsonObject();
        answer.addProperty("host", host);
        JsonArray ips = new JsonArray();
        if (!host.isEmpty()) ips.add("127.0.0.1");
        answer.add("ips", ips);
        answer.addProperty("ttl", 60);
        return answer.toString();
    }

    /** A 64x64 PNG of one colour, the colour derived from the image path (the same path, the same colour). */
    static byte[] placeholderPng(String path) {
        CRC32 hash = new CRC32();
        hash.update(path.getBytes(StandardCharsets.UTF_8));
        int rgb = (int) hash.getValue();
        byte r = (byte) (rgb >>> 16), g = (byte) (rgb >>> 8), b = (byte) rgb;
        int size = 64;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < size; x++) {
                raw[i++] = r;
                raw[i++] = g;
                raw[i++] = b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) idat.write(buf, 0, deflater.deflate(buf));
        deflater.end();

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, size);
        writeInt(ihdr, size);
        ihdr.write(8); // bit depth
        ihdr.write(2); // colour type: RGB
        ihdr.write(0); // compression
        ihdr.write(0); // filter
        ihdr.write(0); // no interlace
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
