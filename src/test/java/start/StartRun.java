/*
 * A JUnit test run under Robolectric: it calls Start.launch, then hands Start.replay every line of
 * the file named by the calls system property.
 */
package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The start: mvn -q test -Dtest=StartRun -Dcalls=examples/live.calls */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
    @Test
    public void run() throws Exception {
        Start.launch();
        // Without the property the path is examples/live.calls, relative to the working directory;
        // a missing file throws from readAllLines and fails the test.
        Start.replay(Files.readAllLines(Paths.get(System.getProperty("calls", "examples/live.calls"))));
    }
}
