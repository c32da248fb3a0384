/*
 * Pictures of the shop stand-in: uploads (multipart part "file" to uniona/appapi/forupload, whose
 * answer is the new picture's URL) and every other picture path, answered with the upload or, where
 * there is none, a small plain placeholder.
 */
package com.mirorix.uniona.stub;

import java.util.Locale;

class Images {
    static void register(ShopServer s) {
        s.open("/uniona/appapi/forupload", req -> {
            byte[] file = req.files.get("file");
            if (file == null || file.length == 0) return ShopServer.Resp.text("");
            String path = "/uploads/" + (s.state.uploads.size() + 1) + ".jpg";
            s.state.uploads.put(path, file);
            return ShopServer.Resp.text("http://shop.example" + path);
        });
        // a picture's thumbnail is its URL with "_50", "_100", ... appended
        s.open("(.*\\.(?i)(?:png|jpe?g|gif))(?:_\\d+)?", req -> {
            byte[] up = s.state.uploads.get(req.group(1));
            if (up != null) return ShopServer.Resp.of(200, "image/jpeg", up);
            // one colour a path, so that different pictures look different
            int rgb = 0x404040 | (req.group(1).toLowerCase(Locale.ROOT).hashCode() & 0x7f7f7f);
            return ShopServer.Resp.of(200, "image/png", ShopServer.solidPng(48, rgb));
        });
    }
}
