#!/usr/bin/env python3
"""Build tool, not part of the program: finds which main sources compile today and writes the rest
into pom.xml's exclude list and README's table of files that stay out.

  python3 .ci/outside.py            recompute (needs `mvn dependency:build-classpath` to work)

.ci/twins.tsv names files kept out by choice (an older twin of a class the program holds), with the
reason; every other file is tried, and one that fails to compile, or that needs one that fails, is
left out with its first compiler error as the reason. Repeats until what remains compiles; then the
same for the tests (src/test) against what is in.
"""
import collections, os, re, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(ROOT)
DRIVER = r'''
import scala.tools.nsc._
import scala.tools.nsc.reporters.StoreReporter
object OutsideDriver {
  def main(args: Array[String]): Unit = {
    val settings = new Settings()
    settings.classpath.value = args(0)
    settings.outdir.value = args(1)
    settings.nowarn.value = true
    settings.language.add("_")
    if (args.length > 3) settings.stopAfter.value = List(args(3))
    val files = scala.io.Source.fromFile(args(2)).getLines().toList
    val reporter = new StoreReporter
    val g = new Global(settings, reporter)
    new g.Run().compile(files)
    reporter.infos.toList.filter(_.severity == reporter.ERROR).foreach { i =>
      println(i.pos.source.path + ":" + (if (i.pos.isDefined) i.pos.line else 0) + ": " + i.msg.replace('\n', ' '))
    }
  }
}
'''


def sources(kind='main'):
    out = []
    for part in sorted(os.listdir('.')):
        if re.match(r'\d{3}_', part) or part == 'stubs':
            for lang in ('scala', 'java'):
                base = os.path.join(part, 'src', kind, lang)
                for d, _, fs in os.walk(base):
                    out += [os.path.join(d, f) for f in fs if f.endswith(('.scala', '.java'))]
    return sorted(out)


def fixpoint(keep, cp, work, reasons):
    """Drops the files with errors from keep until the rest compiles; returns the rest and its classes."""
    full = False
    while True:
        lst = os.path.join(work, 'files.txt')
        open(lst, 'w').write('\n'.join(os.path.abspath(s) for s in keep) + '\n')
        out_dir = tempfile.mkdtemp(dir=work)
        res = subprocess.run(['java', '-Xss16m', '-Xmx8g', '-cp', cp + ':' + work, 'OutsideDriver', cp,
                              out_dir, lst] + ([] if full else ['refchecks']), capture_output=True, text=True)
        bad = collections.OrderedDict()
        for line in res.stdout.splitlines():
            m = re.match(r'(.+?\.(?:scala|java)):(\d+): (.*)', line)
            if m:
                bad.setdefault(os.path.relpath(m.group(1)), 'line %s: %s' % (m.group(2), m.group(3)))
        if not bad and res.returncode != 0:
            sys.exit('the compiler failed:\n' + res.stderr[-3000:])
        java = [s for s in keep if s.endswith('.java')]
        if not bad and full and java:
            # scalac only reads the Java files' signatures: javac checks their bodies.
            res = subprocess.run(['javac', '-Xmaxerrs', '100000', '-nowarn', '-d', out_dir, '-cp', cp + ':' + out_dir] + java,
                                 capture_output=True, text=True)
            for line in res.stderr.splitlines():
                m = re.match(r'(.+?\.java):(\d+): error: (.*)', line)
                if m:
                    bad.setdefault(os.path.relpath(m.group(1)), 'line %s: %s' % (m.group(2), m.group(3)))
        print('%d files, %d with errors' % (len(keep), len(bad)), file=sys.stderr, flush=True)
        if not bad:
            if full or not keep:
                return keep, out_dir
            full = True
            continue
        reasons.update(bad)
        keep = [s for s in keep if s not in bad]


def write(text, marker, body):
    return re.sub(r'(<!-- %s BEGIN[^\n]*\n).*?([ \t]*<!-- %s END)' % (marker, marker),
                  lambda m: m.group(1) + body + m.group(2), text, flags=re.S)


def main():
    twins = {}
    if os.path.exists('.ci/twins.tsv'):
        for line in open('.ci/twins.tsv'):
            if line.strip() and not line.startswith('#'):
                path, reason = line.rstrip('\n').split('\t', 1)
                twins[path] = reason
    cp_file = tempfile.mktemp()
    subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=' + cp_file], check=True)
    cp = open(cp_file).read().strip()
    work = tempfile.mkdtemp()
    with open(os.path.join(work, 'OutsideDriver.scala'), 'w') as f:
        f.write(DRIVER)
    subprocess.run(['java', '-cp', cp, 'scala.tools.nsc.Main', '-usejavacp', '-d', work,
                    os.path.join(work, 'OutsideDriver.scala')], check=True)
    reasons = {}
    keep, classes = fixpoint([s for s in sources() if s not in twins], cp, work, reasons)
    tests, _ = fixpoint([s for s in sources('test') if s not in twins], cp + ':' + classes, work, reasons)
    out = sorted(set(sources()) - set(keep))
    out_tests = sorted(set(sources('test')) - set(tests))
    why = lambda s: twins.get(s) or 'does not compile yet: ' + reasons.get(s, '?').replace('|', '/')[:160]
    line = '                <exclude>%s</exclude>\n'
    pom = open('pom.xml').read()
    pom = write(pom, 'OUTSIDE', ''.join(line % s for s in out))
    pom = write(pom, 'TESTS OUTSIDE', ''.join(line % s for s in out_tests))
    open('pom.xml', 'w').write(pom)
    readme = open('README.md').read()
    table = '| file | why it stays out |\n|---|---|\n' + ''.join('| `%s` | %s |\n' % (s, why(s)) for s in out + out_tests)
    readme = write(readme, 'OUTSIDE', table)
    open('README.md', 'w').write(readme)
    print('%d of %d sources and %d of %d tests stay out' % (len(out), len(sources()), len(out_tests), len(sources('test'))), file=sys.stderr, flush=True)


main()
