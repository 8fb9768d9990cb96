/*
 * Reads seed.json from the data folder with Gson into these field-per-key classes, then index()
 * builds the transient lookup maps. It also fills in defaults: a generated picture name for any
 * category, banner, shop or good that lacks one, an original_price copied from price, and a
 * two-decimal BigDecimal price. Use load() rather than Gson alone, because the maps, defaults and
 * imageNames exist only after index() has run. A goods id that appears twice stops loading with an
 * exception. The category walks stop after 20 parent steps.
 */
package standin.server;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The catalogue and the seed accounts, read with Gson from {@code seed.json} in the data folder
 * (system property {@code standin.data}, default {@code stubs/server/data} relative to the working
 * directory). Image fields hold placeholder names; {@link #url} turns them into absolute URLs of
 * PNG files that {@link StandInServer} generates at startup.
 */
final class Seed {

    static final class Category {
        int id;
        int pid;
        String name;
        int module_type;
        String pic;
    }

    static final class Banner {
        int type;
        String id_url;
        int shop_id;
        String title;
        String pic;
    }

    static final class MenuCategory {
        String names;
        List<Good> goods = new ArrayList<Good>();
    }

    static final class Good {
        int id;
        String name;
        String desc;
        String price;
        String original_price;
        int month_sale;
        double score;
        String pic;
        int fiery;
        transient Shop shop;
        transient BigDecimal priceValue;
    }

    static final class Shop {
        int id;
        String name;
        String desc;
        int category_id;
        int area_id;
        String area_name;
        int is_hot;
        double score;
        int month_sale;
        String latitude;
        String longitude;
        String start_time;
        String end_time;
        int is_open;
        double distance;
        List<String> tels = new ArrayList<String>();
        String address;
        String logo;
        String pic;
        List<String> pics;
        List<MenuCategory> menu = new ArrayList<MenuCategory>();
    }

    static final class Rule {
        int id;
        String name;
        String rule;
    }

    static final class SeedAddress {
        String username;
        String phone;
        String address;
        String detail_address;
        int sex;
        int is_default;
        String latitude;
        String longitude;
    }

    static final class SeedUser {
        String area_code;
        String mobile;
        String password;
        String nickname;
        String email;
        int sex;
        String balance;
        List<SeedAddress> addresses = new ArrayList<SeedAddress>();
    }

    String symbol = "$";
    List<Category> categories = new ArrayList<Category>();
    List<Banner> banners = new ArrayList<Banner>();
    List<Banner> foodBanners = new ArrayList<Banner>();
    List<Shop> shops = new ArrayList<Shop>();
    Map<String, Rule> rules = new LinkedHashMap<String, Rule>();
    List<SeedUser> users = new ArrayList<SeedUser>();

    transient Map<Integer, Shop> shopById = new LinkedHashMap<Integer, Shop>();
    transient Map<Integer, Good> goodById = new LinkedHashMap<Integer, Good>();
    transient Map<Integer, Category> categoryById = new LinkedHashMap<Integer, Category>();
    /** Every placeholder image name the catalogue refers to. */
    transient Set<String> imageNames = new LinkedHashSet<String>();

    static File dataDir() {
        return new File(System.getProperty("standin.data", "stubs/server/data"));
    }

    static Seed load() {
        File file = new File(dataDir(), "seed.json");
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in: cannot read the seed file " + file.getAbsolutePath()
                    + " (run from the project root or set -Dstandin.data=<folder>)", e);
        }
        Seed s = new Gson().fromJson(text, Seed.class);
        s.index();
        return s;
    }

    private void index() {
        shopById = new LinkedHashMap<Integer, Shop>();
        goodById = new LinkedHashMap<Integer, Good>();
        categoryById = new LinkedHashMap<Integer, Category>();
        imageNames = new LinkedHashSet<String>();
        imageNames.add("avatar_default");
        imageNames.add("cat_more");
        for (Category c : categories) {
            if (c.pic == null) c.pic = "cat_" + c.id;
            categoryById.put(c.id, c);
            imageNames.add(c.pic);
        }
        int n = 0;
        List<Banner> all = new ArrayList<Banner>(banners);
        all.addAll(foodBanners);
        for (Banner b : all) {
            n++;
            if (b.pic == null) b.pic = "banner_" + n;
            imageNames.add(b.pic);
        }
        for (Shop shop : shops) {
            if (shop.logo == null) shop.logo = "shop_" + shop.id;
            if (shop.pic == null) shop.pic = shop.logo;
            if (shop.pics == null) {
                shop.pics = new ArrayList<String>();
                shop.pics.add("shop_" + shop.id + "_env_1");
                shop.pics.add("shop_" + shop.id + "_env_2");
            }
            imageNames.add(shop.logo);
            imageNames.add(shop.pic);
            imageNames.addAll(shop.pics);
            shopById.put(shop.id, shop);
            for (MenuCategory mc : shop.menu) {
                for (Good g : mc.goods) {
                    if (g.pic == null) g.pic = "good_" + g.id;
                    if (g.original_price == null) g.original_price = g.price;
                    if (g.desc == null) g.desc = "";
                    g.shop = shop;
                    g.priceValue = new BigDecimal(g.price).setScale(2, BigDecimal.ROUND_HALF_UP);
                    imageNames.add(g.pic);
                    if (goodById.put(g.id, g) != null) {
                        throw new IllegalStateException("stand-in seed: goods id " + g.id + " used twice");
                    }
                }
            }
        }
    }

    /** Absolute URL of an image name (URLs pass through unchanged). */
    static String url(String base, String name) {
        if (name == null || name.isEmpty()) return "";
        if (name.startsWith("http://") || name.startsWith("https://")) return name;
        return base + "images/" + name + ".png";
    }

    /** True when the category is {@code root} or lies below it. */
    boolean inCategory(int categoryId, int root) {
        Category c = categoryById.get(categoryId);
        int guard = 0;
        while (c != null && guard++ < 20) {
            if (c.id == root) return true;
            c = categoryById.get(c.pid);
        }
        return categoryId == root;
    }

    Category topLevel(int categoryId) {
        Category c = categoryById.get(categoryId);
        int guard = 0;
        while (c != null && c.pid != 0 && categoryById.containsKey(c.pid) && guard++ < 20) c = categoryById.get(c.pid);
        return c;
    }

    List<Category> children(int pid) {
        List<Category> out = new ArrayList<Category>();
        for (Category c : categories) if (c.pid == pid) out.add(c);
        return out;
    }
}
