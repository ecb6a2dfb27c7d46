/*
 * Stand-in for the eventor, the root program that injects scroll gestures as touch input on a
 * device (which these machines lack). Started as: eventor <dataDir> <workDir> <path> <libDir>.
 * It opens its pipe <workDir>eventor.in, marks itself ready by writing <workDir>eventor.pid, and
 * records in <workDir>eventor.log each action code it receives, with the speed and acceleration
 * set. Code 11 stops it.
 */
#include <stdio.h>
#include <sys/stat.h>
#include <unistd.h>

#define ACTION_STOP 11

int main(int argc, char **argv) {
    char pipePath[4096], pidPath[4096], logPath[4096];
    if (argc < 3) {
        return 1;
    }
    snprintf(pipePath, sizeof(pipePath), "%seventor.in", argv[2]);
    snprintf(pidPath, sizeof(pidPath), "%seventor.pid", argv[2]);
    snprintf(logPath, sizeof(logPath), "%seventor.log", argv[2]);

    unlink(pipePath);
    if (mkfifo(pipePath, 0660) != 0) {
        return 1;
    }
    /* Opened for writing too, so the pipe never reads an end while the clients come and go. */
    FILE *in = fopen(pipePath, "r+");
    FILE *log = fopen(logPath, "a");
    FILE *pid = fopen(pidPath, "w");
    if (in == NULL || log == NULL || pid == NULL) {
        return 1;
    }
    fprintf(pid, "%d\n", getpid());
    fclose(pid);
    fprintf(log, "ready\n");
    fflush(log);

    int code, speed, acceleration, width, height;
    while (fscanf(in, "%d %d %d %d %d", &code, &speed, &acceleration, &width, &height) == 5) {
        fprintf(log, "action %d speed %d acceleration %d screen %dx%d\n", code, speed, acceleration, width, height);
        fflush(log);
        if (code == ACTION_STOP) {
            break;
        }
    }
    unlink(pidPath);
    unlink(pipePath);
    fclose(log);
    return 0;
}
