package nxserver;

import com.google.gson.JsonParseException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The content no endpoint creates: school stages with their grades, hot words and membership
 * products. Read from stubs/server/seed.json, resolved against the working directory (the project
 * folder, where Maven and the start command run).
 */
class Seed {

    static final String PATH = "stubs/server/seed.json";

    List<Stage> stages = new ArrayList<>();
    List<HotWord> hotWords = new ArrayList<>();
    List<Product> products = new ArrayList<>();

    /**
     * A stage (小学, 初中, 高中); grade ids are positions in grades, from 1.
     */
    static class Stage {
        int id;
        String name;
        List<String> grades = new ArrayList<>();
    }

    /**
     * A hot word of one stage and grade; beginTime is epoch milliseconds, similar lists related
     * words.
     */
    static class HotWord {
        String name;
        int stageId;
        int gradeId;
        long beginTime;
        List<String> similar = new ArrayList<>();
    }

    /**
     * A membership plan; the client sends its position (1, 2, 3) as pId. price is in yuan.
     */
    static class Product {
        String name;
        int months;
        int price;
    }

    static Seed load() {
        File file = new File(System.getProperty("user.dir"), PATH);
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            Seed seed = Http.GSON.fromJson(text, Seed.class);
            if (seed == null) {
                throw new IllegalStateException(file + " is empty");
            }
            return seed;
        } catch (IOException | JsonParseException e) {
            throw new IllegalStateException("cannot read seed " + file, e);
        }
    }

    Stage stage(int id) {
        for (Stage stage : stages) {
            if (stage.id == id) {
                return stage;
            }
        }
        return null;
    }

    String gradeName(int stageId, int gradeId) {
        Stage stage = stage(stageId);
        if (stage == null || gradeId < 1 || gradeId > stage.grades.size()) {
            return null;
        }
        return stage.grades.get(gradeId - 1);
    }
}
