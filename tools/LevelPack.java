/*
 * Builds the pack JSON by hand in a StringBuilder. main walks THEMES into theme objects. level()
 * draws six words and retries until place() has put all of them on a grid, then fills the blank
 * cells with random letters. A single Random with a fixed seed serves every call in a fixed order,
 * so the output depends on that order as much as on the seed: changing one theme or word list
 * changes every level generated after it. Titles and words are appended without escaping, so they
 * must contain no quote or backslash.
 */
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Writes the level pack assets/levels-v1.json (format word-grid-content-v1) that loadGridPack reads:
 * ten themes of twenty 10×10 levels, each with six words of the theme placed along straight lines in any of the
 * eight directions, the other cells random letters. The seed is fixed, so every build yields the same pack.
 * Usage: java tools/LevelPack.java OUTPUT_FILE
 */
public class LevelPack {
    /**
     * SIZE also bounds the row and column draws in place() and is written as each level's size.
     */
    static final int SIZE = 10, LEVELS = 20, WORDS = 6;
    /**
     * The filler alphabet is the 33 Cyrillic capitals including Ё, the same letters the words use.
     */
    static final String LETTERS = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";
    /**
     * Row and column steps for the four straight directions and the four diagonals, so a word may
     * run backwards.
     */
    static final int[][] DIRECTIONS = {{0, 1}, {0, -1}, {1, 0}, {-1, 0}, {1, 1}, {1, -1}, {-1, 1}, {-1, -1}};
    // id, title, paid, words: the three free themes first, then the seven PRO themes.
    static final String[][] THEMES = {
        {"animals", "Животные", "false", "КОТ СОБАКА ЛИСА ВОЛК МЕДВЕДЬ ЗАЯЦ ЁЖИК ОЛЕНЬ БАРСУК ЛОСЬ БЕЛКА ТИГР СЛОН ЖИРАФ ВЕРБЛЮД"},
        {"food", "Еда", "false", "ХЛЕБ СЫР СУП КАША БОРЩ ПИРОГ БЛИНЫ ВАРЕНЬЕ ЙОГУРТ МЁД ТВОРОГ КОТЛЕТА САЛАТ МАСЛО"},
        {"nature", "Природа", "false", "ЛЕС РЕКА ГОРА ПОЛЕ ОЗЕРО ЁЛКА КЛЁН БЕРЁЗА ТУЧА РАДУГА РОСА ТРАВА ЛУГ ДОЖДЬ"},
        {"space", "Космос", "true", "ЗВЕЗДА ПЛАНЕТА КОМЕТА ЛУНА СОЛНЦЕ РАКЕТА ОРБИТА СПУТНИК КОСМОНАВТ ГАЛАКТИКА МАРС ЗВЁЗДЫ ПОЛЁТ МЕТЕОР"},
        {"city", "Город", "true", "УЛИЦА ПАРК МОСТ ДОМ ПЛОЩАДЬ МЕТРО ТРАМВАЙ АВТОБУС ВОКЗАЛ МУЗЕЙ ТЕАТР ШКОЛА ПРОСПЕКТ СВЕТОФОР"},
        {"travel", "Путешествия", "true", "ПОЕЗД САМОЛЁТ БИЛЕТ ПАСПОРТ КАРТА ЧЕМОДАН ГОСТИНИЦА ТУРИСТ МАРШРУТ КОМПАС ПАЛАТКА ВИЗА ПЛЯЖ"},
        {"music", "Музыка", "true", "НОТА ПЕСНЯ ГИТАРА СКРИПКА РОЯЛЬ БАРАБАН ФЛЕЙТА АККОРД РИТМ ХОР ОРКЕСТР МЕЛОДИЯ ДИРИЖЁР АРФА"},
        {"tools", "Инструменты", "true", "МОЛОТОК ПИЛА ТОПОР ОТВЁРТКА КЛЕЩИ ГВОЗДЬ ДРЕЛЬ РУЛЕТКА НАПИЛЬНИК ЛОПАТА ГРАБЛИ КЛЮЧ РУБАНОК"},
        {"flowers", "Цветы", "true", "РОЗА ТЮЛЬПАН РОМАШКА ЛИЛИЯ ПИОН АСТРА МАК ЛАНДЫШ ФИАЛКА ГВОЗДИКА ВАСИЛЁК ОРХИДЕЯ ИРИС НАРЦИСС"},
        {"sea", "Море", "true", "ВОЛНА ПРИБОЙ ЯКОРЬ КОРАБЛЬ МАЯК ЧАЙКА МЕДУЗА КРАБ ДЕЛЬФИН ОСТРОВ БЕРЕГ ПАРУС КИТ ЛОДКА ШТОРМ"},
    };

    public static void main(String[] args) throws Exception {
        // Fixed seed, so every run produces the same pack.
        Random random = new Random(20261216L);
        StringBuilder out = new StringBuilder("{\"format\":\"word-grid-content-v1\",\"packVersion\":1,\"themes\":[");
        for (int t = 0; t < THEMES.length; t++) {
            String[] theme = THEMES[t];
            out.append(t > 0 ? "," : "").append("{\"id\":\"").append(theme[0]).append("\",\"title\":\"").append(theme[1])
                .append("\",\"paid\":").append(theme[2]).append(",\"levels\":[");
            for (int number = 1; number <= LEVELS; number++) {
                out.append(number > 1 ? "," : "");
                // The level id is the theme id plus a two-digit number, so theme animals and
                // number 1 give "animals-01".
                level(out, String.format("%s-%02d", theme[0], number), number, List.of(theme[3].split(" ")), random);
            }
            out.append("]}");
        }
        // Closes the themes array and the root object, and writes UTF-8 so the Cyrillic text
        // survives.
        Files.writeString(Path.of(args[0]), out.append("]}\n"), StandardCharsets.UTF_8);
    }

    /** Picks six words and places them; a pick that does not fit is dropped and another one is drawn. */
    static void level(StringBuilder out, String id, int number, List<String> themeWords, Random random) {
        while (true) {
            // List.of gives an immutable list, so the words are copied before shuffling.
            List<String> words = new ArrayList<>(themeWords);
            Collections.shuffle(words, random);
            // Keeps the first six of the shuffle; every theme list has at least 13 words, so six
            // are always there.
            words = words.subList(0, WORDS);
            // A zero char marks an empty cell for both place() and the filler loop.
            char[][] grid = new char[SIZE][SIZE];
            List<int[][]> paths = new ArrayList<>();
            for (String word : words) {
                int[][] path = place(grid, word, random);
                // One word that does not fit abandons this draw, and the partly filled grid is
                // dropped with it.
                if (path == null) break;
                paths.add(path);
            }
            // Tries again with a new shuffle and a fresh grid, which differ because the Random has
            // moved on; the loop ends only once all six words fit.
            if (paths.size() < WORDS) continue;
            out.append("{\"id\":\"").append(id).append("\",\"number\":").append(number).append(",\"size\":").append(SIZE)
                .append(",\"grid\":[");
            for (int row = 0; row < SIZE; row++) {
                for (int col = 0; col < SIZE; col++) {
                    // Only empty cells get random letters, and they are drawn after placement, so
                    // word letters are never covered.
                    if (grid[row][col] == 0) grid[row][col] = LETTERS.charAt(random.nextInt(LETTERS.length()));
                }
                // Each row is written as one string of SIZE letters.
                out.append(row > 0 ? ",\"" : "\"").append(grid[row]).append('"');
            }
            out.append("],\"words\":[\"").append(String.join("\",\"", words)).append("\"],\"placements\":[");
            for (int w = 0; w < WORDS; w++) {
                out.append(w > 0 ? "," : "").append("{\"word\":\"").append(words.get(w)).append("\",\"cells\":[");
                for (int i = 0; i < paths.get(w).length; i++) {
                    // Each cell is written as [row, col], in the order the word is spelled.
                    out.append(i > 0 ? "," : "").append('[').append(paths.get(w)[i][0]).append(',').append(paths.get(w)[i][1]).append(']');
                }
                out.append("]}");
            }
            out.append("]}");
            return;
        }
    }

    /** Cells of the word in spelling order, crossing other words only where the letters agree; null when no try fits. */
    static int[][] place(char[][] grid, String word, Random random) {
        // Up to 200 random starts and directions for each word before giving up.
        for (int attempt = 0; attempt < 200; attempt++) {
            int[] direction = DIRECTIONS[random.nextInt(DIRECTIONS.length)];
            int row = random.nextInt(SIZE), col = random.nextInt(SIZE);
            int[][] path = new int[word.length()][];
            boolean fits = true;
            for (int i = 0; i < word.length() && fits; i++) {
                int r = row + direction[0] * i, c = col + direction[1] * i;
                // A cell fits when it is inside the grid and is either empty or already holds the
                // same letter, so words may cross only on shared letters.
                fits = r >= 0 && r < SIZE && c >= 0 && c < SIZE && (grid[r][c] == 0 || grid[r][c] == word.charAt(i));
                path[i] = new int[] {r, c};
            }
            if (!fits) continue;
            // Letters are written only after the whole path fits, so a failed attempt leaves the
            // grid unchanged.
            for (int i = 0; i < word.length(); i++) grid[path[i][0]][path[i][1]] = word.charAt(i);
            return path;
        }
        return null;
    }
}
