#!/usr/bin/env python3
# Writes the sample script src/main/resources/script.Adv: a 4-byte little-endian length of what
# follows, a second int, then the instructions from offset 8. Strings are a length byte and
# ASCII text; "!n" is line n of GameTexts.storyLines. Run: python3 tools/script.py
import os, struct

code, labels, fixups = bytearray(), {}, []

def op(*bs):
    for b in bs:
        code.append(b & 0xFF)

def i32(v):
    if isinstance(v, str):
        fixups.append((len(code), v))
        v = 0
    code.extend(struct.pack('<i', v))

def s(text):
    op(len(text))
    code.extend(text.encode('ascii'))

def label(name):
    labels[name] = len(code) + 8

def push(v): op(128); i32(v)      # push an int
def setvar(t, i): op(1, t, i)     # type 0 globals[i], 1 slots[i] = pop
def line(t): op(16); s(t)         # a text line, kept in the history
def wait(): op(17)                # wait for a page-turn key

# the third title entry sets slots[2] and starts elsewhere
op(130, 2); op(66); i32('main')
line('!15'); wait(); op(68)
label('main')
op(19, 0); op(21, 0)
push(42); setvar(0, 5)
line('!0'); line('!1'); line('Tom:!2'); wait()
line('!3'); line('!4'); wait()
op(19, 2); line('!5'); wait(); op(19, 0)
op(20); s('!6'); wait()                     # a page kept out of the history
line('!7'); op(18)                          # a page turn with no wait
op(21, 1); line('!8'); wait(); op(21, 0)    # no text backdrop
line('!9'); op(65, 30, 0); op(18)           # timed waits, modes 0, 1, 2
line('!10'); op(65, 100, 1); op(18)
line('!11'); op(65, 20, 2); op(18)
push(1); setvar(1, 1); push(1); setvar(1, 3) # title banner and third entry
line('!12'); wait(); op(96)                 # save
line('!13'); wait()
line('!14'); wait(); op(68)                 # back to the title

for at, name in fixups:
    code[at:at + 4] = struct.pack('<i', labels[name])
data = struct.pack('<ii', len(code) + 4, 0) + code
out = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources', 'script.Adv')
open(out, 'wb').write(data)
