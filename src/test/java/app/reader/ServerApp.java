package app.reader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.zendalin.blb.BibleReaderActivity;
import org.zendalin.blb.StartHelper;

import server.ContentServer;

/** The server stand-in on a free port, and the app started pointed at it. */
final class ServerApp {
    /**
     * The stand-in with its data but no notifications, so that no notification popup (job 23)
     * covers the screens under test.
     */
    static ContentServer server() throws IOException {
        Path data = Files.createTempDirectory("server-data");
        try (Stream<Path> files = Files.walk(new File("stubs/server-data").toPath())) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(new File("stubs/server-data").toPath().relativize(from).toString());
                if (Files.isDirectory(from)) Files.createDirectories(to);
                else Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        String sql = new String(Files.readAllBytes(data.resolve("notifications.sql")), "UTF-8");
        Files.write(data.resolve("notifications.sql"), sql.substring(0, sql.indexOf("INSERT")).getBytes("UTF-8"));
        ContentServer server = new ContentServer(0, data.toFile());
        server.start();
        return server;
    }

    /** Starts the app pointed at a server on this machine: the apkHostname settings row, read by the reader it opens. */
    static BibleReaderActivity start(int port) {
        // The first start copies the bundled settings rows; the reader opened next reads the changed row.
        StartHelper.startApp(null);
        BibleDatabase niosh = BibleDatabase.getInstance(RuntimeEnvironment.getApplication(), "niosh");
        niosh.ensureOpen();
        niosh.database.execSQL("UPDATE settings SET sv = ? WHERE sn = 'apkHostname'", new Object[]{"http://localhost:" + port + "/"});
        return StartHelper.startApp(null);
    }
}
