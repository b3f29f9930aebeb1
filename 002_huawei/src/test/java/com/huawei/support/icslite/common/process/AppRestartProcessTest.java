/*
 * Checks that AppRestartProcess.main ends a running program process and starts a new one through
 * Startup.exe under the application root. The test points appRootDir at a temporary folder, writes
 * program.sh and a Startup.exe script that launches it, starts one copy, and waits for that copy's
 * pid to appear in runs.txt. Each start of program.sh appends its pid, so after main a second line
 * marks the restarted copy. That copy must be alive, and the first copy must have exited.
 */
package com.huawei.support.icslite.common.process;

import static org.assertj.core.api.Assertions.assertThat;

import com.huawei.support.icscbb.adapter.storage.resource.PathResourceInitHandler;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The restart helper ends the program's processes (through the taskkill stand-in, stubs/bin, on the
 * tests' PATH) and starts the program again through the application root's Startup.exe.
 */
class AppRestartProcessTest {
    // A program process as the launcher stand-ins start one: listed for taskkill under its image name.
    private static final String PROGRAM = "#!/bin/sh\n"
        + "dir=${WIN_TASK_DIR:-${TMPDIR:-/tmp}/win-tasks-$(id -u)}\n"
        + "mkdir -p \"$dir\" && chmod 700 \"$dir\" && echo icslite_tomcat.exe > \"$dir/$$\"\n"
        + "export WIN_IMAGE_NAME=icslite_tomcat.exe\n"
        + "echo $$ >> \"$(dirname \"$0\")/runs.txt\"\n"
        + "exec sleep 300\n";

    /**
     * setsid with nohup and a trailing & detaches program.sh from this script, so the restarted
     * program keeps running after Startup.exe returns.
     */
    private static final String STARTUP = "#!/bin/sh\n"
        + "nohup setsid \"$(dirname \"$0\")/program.sh\" > /dev/null 2>&1 &\n";

    @Test
    void endsTheProgramAndStartsItAgain() throws Exception {
        Path root = Files.createTempDirectory("icslite-restart");
        // The field is set on the singleton by reflection before main runs, so Startup.exe is
        // looked up under the temporary root.
        Field field = PathResourceInitHandler.class.getDeclaredField("appRootDir");
        field.setAccessible(true);
        field.set(PathResourceInitHandler.getInstance(), root.toString());
        Files.writeString(root.resolve("program.sh"), PROGRAM, StandardCharsets.UTF_8);
        Files.writeString(root.resolve("Startup.exe"), STARTUP, StandardCharsets.UTF_8);
        root.resolve("program.sh").toFile().setExecutable(true);
        root.resolve("Startup.exe").toFile().setExecutable(true);
        Path runs = root.resolve("runs.txt");
        Process running = new ProcessBuilder(root.resolve("program.sh").toString()).start();
        // Polls at most 50 times, 100 ms apart, for up to 5 s. program.sh lists itself for
        // taskkill before it writes runs.txt, so once runs.txt exists the first copy can be ended.
        for (int i = 0; i < 50 && !Files.exists(runs); i++) {
            Thread.sleep(100);
        }

        AppRestartProcess.main(new String[0]);

        assertThat(running.waitFor(10, TimeUnit.SECONDS)).as("the running program ended").isTrue();
        List<String> pids = List.of();
        for (int i = 0; i < 50 && pids.size() < 2; i++) {
            Thread.sleep(100);
            pids = Files.readAllLines(runs);
        }
        assertThat(pids).hasSize(2);
        // Line index 1 is the second start, the restarted copy; orElseThrow fails the test if no
        // process has that pid.
        ProcessHandle restarted = ProcessHandle.of(Long.parseLong(pids.get(1).trim())).orElseThrow();
        assertThat(restarted.isAlive()).isTrue();
        // Ends the restarted copy, whose sleep would otherwise run for 300 s after the test.
        restarted.destroy();
    }
}
