#!/bin/bash
# Starts the app from its launcher activity in Robolectric, as a fresh install on a phone, and
# prints each screen it opens with the texts it shows (stubs/portal/standin/StartApp.java).
cd "$(dirname "$0")"
./test.sh -q -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DredirectTestOutput=false "$@" 2>&1 \
  | sed 's/\x1b\[[0-9;]*m//g' | grep -E '^(==|   )'
