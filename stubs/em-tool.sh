#!/bin/sh
# Stand-in for an element manager tool, which is not part of this project.
# em-tool.sh TOOL HOST [ARGS]: says which tool started towards which host, then runs until it is ended.
echo "$1 started towards $2"
exec sleep infinity
