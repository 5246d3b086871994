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
def page(t): line(t); wait()
def jump(to): op(64); i32(to)

def prompt(opcode, text):         # 112 or 118: one prompt line of four
    op(opcode, 1); s(text); s(''); s(''); s('')

def item(opcode, target, text, numbered=True, shown=1):  # 113 or 119
    push(shown)
    op(opcode); at = len(code); i32(0)
    i32(target); op(0 if numbered else 1); s(text)
    code[at:at + 4] = struct.pack('<i', len(code) + 8)

def entry(target, x, y, lines):   # 248: a map entry with its three icons
    push(1)
    op(248); at = len(code); i32(0)
    i32(target); i32(x); i32(y); op(11, 12, 13, len(lines))
    for t in (lines + ['', '', '', ''])[:4]:
        s(t)
    code[at:at + 4] = struct.pack('<i', len(code) + 8)

def binop(opcode, g, a=7, b=3):
    push(a); push(b); op(opcode); setvar(0, g)

# the third title entry sets slots[2] and starts elsewhere
op(130, 2); op(66); i32('main')
page('!15'); op(68)
label('main')
op(19, 0); op(21, 0)

label('menu')                     # chapter menu: 4 items a page under one prompt line
line('!16'); prompt(112, '!16')
item(113, 'shell', '!17'); item(113, 'scene', '!18'); item(113, 'portrait', '!19')
item(113, 'sound', '!20'); item(113, 'status', '!21'); item(113, 'choice', '!22')
item(113, 'menu', '!23', shown=0)
item(113, 'map', '!24'); item(113, 'logic', '!25'); item(113, 'restart', '!26', numbered=False)
op(114)

label('shell')
push(42); setvar(0, 5)
line('!0'); line('!1'); line('Tom:!2'); wait()
line('!3'); line('!4'); wait()
op(19, 2); page('!5'); op(19, 0)
op(20); s('!6'); wait()                     # a page kept out of the history
line('!7'); op(18)                          # a page turn with no wait
op(21, 1); page('!8'); op(21, 0)            # no text backdrop
line('!9'); op(65, 30, 0); op(18)           # timed waits, modes 0, 1, 2
line('!10'); op(65, 100, 1); op(18)
line('!11'); op(65, 20, 2); op(18)
push(1); setvar(1, 1); push(1); setvar(1, 3) # title banner and third entry
page('!12'); op(96)                         # save
page('!13')
page('!14'); op(68)                         # back to the title

label('scene')                              # 32 id style, 33 style, 80 shake, 81 flash
op(32, 1, 1); page('!27')
op(32, 2, 2); page('!28')
op(32, 1, 3); page('!29')
op(32, 3, 0); page('!30')
op(32, 1, 4); op(32, 2, 5); op(32, 3, 6); op(32, 2, 7); page('!31')
op(80, 6, 0); op(81, 40, 2); page('!32')
op(33, 1); op(32, 3, 9); op(33, 2); op(32, 1, 9); op(33, 3); page('!33')
jump('menu')

label('portrait')                           # 34 id slot style, 35 slot style, 38 animations
op(32, 1, 9)
op(34, 1, 0, 0); op(34, 2, 1, 0); op(34, 3, 2, 0); page('!34')
op(35, -1, 0)
op(34, 1, 0, 3); op(34, 2, 1, 4); op(34, 3, 2, 5); page('!35')
op(35, 0, 3); op(35, 1, 4); op(35, 2, 5)
op(34, 1, 0, 6); op(34, 3, 2, 7); op(34, 2, 1, 8); page('!36')
op(35, 0, 6); op(35, 2, 7); op(35, 1, 0); page('!37')
op(32, 3, 9); op(34, 1, 0, 0); op(34, 2, 1, 0); op(34, 3, 2, 0)
push(4); setvar(0, 103); push(5); setvar(0, 104); push(4); setvar(0, 105)
push(10); setvar(0, 100); push(11); setvar(0, 101); op(96); page('!38')  # saved with the overlays
op(35, -1, 0)
op(38, 0, 1, 0); op(38, 0, 2, 2); page('!39')
op(38, 2, 2, 0); page('!40')
op(35, -1, 0); op(33, 9); push(0); setvar(0, 100)
jump('menu')

label('sound')                              # 48/50 number flag, 49/51 stop, 82 vibration
line('!41'); op(48, 1, 0); wait()
line('!42'); op(50, 2, 1); wait(); op(51)
op(48, 1, 1); op(49)
line('!43'); op(48, 0, 0); wait(); op(49)
line('!44'); op(82, 0, 0); wait()
line('!45'); op(82, 0, 1); wait(); op(82, 1, 0)
jump('menu')

label('status')                             # 235 creates the bar, 23 sets its text
op(32, 1, 9)
push(30); setvar(0, 20); push(20); setvar(0, 21)
op(235, 0, 20, 21, 0, 0); op(23); s('!46'); page('!47')
push(80); setvar(0, 20); push(50); setvar(0, 21); page('!47')
push(100); setvar(0, 20); push(90); setvar(0, 21); page('!47')
op(235, 0, -1, 0, 0, 0); op(33, 9); page('!48')
jump('menu')

label('choice')                             # a list of five under one prompt line
prompt(118, '!49')
for n in range(5):
    item(119, 'chose%d' % n, '!%d' % (50 + n))
op(120)
for n in range(5):
    label('chose%d' % n); push(n + 1); jump('chosen')
label('chosen')
setvar(0, 65); page('!55')
jump('menu')

label('map')                                # a map choice with another nested in it
op(32, 1, 9)
push(30); setvar(0, 20); push(70); setvar(0, 21); op(235, 0, 20, 21, 0, 0)
push(120); setvar(0, 30)
op(247, 12); i32(-31); i32(50); op(10)      # x from globals[30]
entry('inner', 60, 40, ['!56', '!57']); entry('east', 180, 70, ['!58']); entry('leave', 120, 90, ['!59'])
op(249)
label('inner')
op(247, 0); i32(120); i32(60); op(0)
entry('innerA', 80, 50, ['!60']); entry('innerB', 160, 50, ['!61'])
op(249)
label('innerA'); op(250); page('!60'); op(249)
label('innerB'); op(250); page('!61'); op(249)
label('east'); page('!58'); op(249)
label('leave'); op(250); op(235, 0, -1, 0, 0, 0); op(33, 9); page('!62')
jump('menu')

label('logic')                              # operators, branches, calls, random and clock
for g, opcode in enumerate(range(160, 178)):
    binop(opcode, 40 + g)
push(7); op(145); setvar(0, 58); push(0); op(146); setvar(0, 59); push(7); op(147); setvar(0, 60)
line('!63'); line('!64'); line('!65'); wait()
line('!71'); line('!72'); line('!73'); line('!74'); wait()
push(7); push(3); op(169); op(66); i32('notgreater'); line('!66'); jump('branched')
label('notgreater'); line('!67')
label('branched'); wait()
op(69); i32('count'); op(69); i32('count')
op(131); i32(5); setvar(0, 62); op(132, 0); setvar(0, 63); op(132, 7); setvar(0, 64)
line('!68'); line('!69'); line('!70'); wait()
jump('menu')
label('count'); push(1); op(2, 0, 61); op(67)

label('restart'); op(255)                   # back to offset 8

for at, name in fixups:
    code[at:at + 4] = struct.pack('<i', labels[name])
data = struct.pack('<ii', len(code) + 4, 0) + code
out = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources', 'script.Adv')
open(out, 'wb').write(data)
