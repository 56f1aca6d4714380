#!/bin/sh
# Script of a clu command: p3clureg --register copies it under the command's name and fills in
# CLU_CMDL. The clu classes and their libraries are taken from CLASSPATH.
CLU_CMDL=
exec java -cp "$CLASSPATH" clu $CLU_CMDL "$@"
