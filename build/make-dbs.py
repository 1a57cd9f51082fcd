#!/usr/bin/env python3
# Builds the bundled databases: each src/main/sql/<name>.sql becomes a plain SQLite file
# target/generated-assets/<name>.blb, which aapt packs as the asset <name>.blb.
import glob
import os
import sqlite3

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
out = os.path.join(root, "target", "generated-assets")
os.makedirs(out, exist_ok=True)
for sql in sorted(glob.glob(os.path.join(root, "src", "main", "sql", "*.sql"))):
    blb = os.path.join(out, os.path.splitext(os.path.basename(sql))[0] + ".blb")
    if os.path.exists(blb):
        os.remove(blb)
    db = sqlite3.connect(blb)
    with open(sql, encoding="utf-8") as f:
        db.executescript(f.read())
    db.commit()
    db.execute("VACUUM")
    db.close()
