/*
 * Stand-in for the parts of macOS CoreFoundation and CoreServices that the bindings module
 * binds through JNA, so that the bindings can run on Linux. It is not Apple's code and does only
 * what those bindings declare: UTF-16 strings, arrays, and identities (users and groups) read from
 * the plain text file that the environment variable CORESERVICES_IDENTITIES names, one a line:
 *
 *     user:alice:Alice Example:secret:staff,admin
 *     group:staff:Staff
 *
 * Built once as libCoreFoundation.so and once, with CORE_SERVICES defined, as libCoreServices.so.
 * CFIndex is a long, the enums are ints, booleans are ints and references are pointers.
 */
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum { TYPE_STRING = 1, TYPE_ARRAY, TYPE_IDENTITY, TYPE_QUERY, TYPE_AUTHORITY };

enum {
    ENCODING_UTF8 = 134217984,
    ENCODING_UTF16LE = 335544576
};

typedef struct { int type; long length; uint16_t *units; } CFString;
typedef struct { int type; long count; void **values; } CFArray;

/* A user or group; a user keeps its password and the posix names of its groups. */
typedef struct {
    int type;
    int identityClass;
    CFString *posixName;
    CFString *fullName;
    CFString *password;
    CFArray *groupNames;
} CSIdentity;

/* A name of NULL matches every identity of the class; the results are the identities it owns. */
typedef struct {
    int type;
    int identityClass;
    CFString *name;
    int comparisonMethod;
    CFArray *results;
} CSIdentityQuery;

CFString *CFStringCreateWithBytes(void *alloc, const unsigned char *bytes, long numBytes, int encoding,
                                  int isExternalRepresentation);
void CFRelease(void *cf);

#ifndef CORE_SERVICES

/* ---------- CFString ---------- */

/* Decodes UTF-8 into UTF-16 units; gives the number of units, or -1 on a malformed sequence. */
static long utf8_to_utf16(const unsigned char *in, long n, uint16_t *out)
{
    long units = 0;
    for (long i = 0; i < n;) {
        uint32_t c = in[i];
        int extra = c < 0x80 ? 0 : (c >> 5) == 6 ? 1 : (c >> 4) == 14 ? 2 : (c >> 3) == 30 ? 3 : -1;
        if (extra < 0 || i + extra >= n)
            return -1;
        if (extra)
            c &= 0x3F >> extra;
        for (int k = 1; k <= extra; k++) {
            if ((in[i + k] & 0xC0) != 0x80)
                return -1;
            c = (c << 6) | (in[i + k] & 0x3F);
        }
        i += extra + 1;
        if (c >= 0x10000) {
            c -= 0x10000;
            out[units++] = 0xD800 | (c >> 10);
            out[units++] = 0xDC00 | (c & 0x3FF);
        } else {
            out[units++] = c;
        }
    }
    return units;
}

CFString *CFStringCreateWithBytes(void *alloc, const unsigned char *bytes, long numBytes, int encoding,
                                  int isExternalRepresentation)
{
    long length;
    uint16_t *units = malloc(sizeof(uint16_t) * (numBytes + 1));
    if (encoding == ENCODING_UTF16LE && numBytes % 2 == 0) {
        length = numBytes / 2;
        for (long i = 0; i < length; i++)
            units[i] = bytes[2 * i] | (bytes[2 * i + 1] << 8);
    } else if (encoding == ENCODING_UTF8) {
        length = utf8_to_utf16(bytes, numBytes, units);
    } else {
        length = -1;
    }
    if (length < 0) {
        free(units);
        return NULL;
    }
    CFString *string = malloc(sizeof(CFString));
    string->type = TYPE_STRING;
    string->length = length;
    string->units = units;
    return string;
}

long CFStringGetLength(CFString *theString)
{
    return theString->length;
}

/* Writes UTF-8, the encoding the bindings read, and a NUL byte; like CoreFoundation's, this getter
 * is for 8-bit encodings, and the 16-bit ones fail. */
int CFStringGetCString(CFString *theString, unsigned char *buffer, long bufferSize, int encoding)
{
    long used = 0;
    if (encoding != ENCODING_UTF8)
        return 0;
    for (long i = 0; i < theString->length; i++) {
        uint32_t c = theString->units[i];
        int n = c < 0x80 ? 1 : c < 0x800 ? 2 : 3;
        if (c >= 0xD800 && c < 0xDC00 && i + 1 < theString->length
            && theString->units[i + 1] >= 0xDC00 && theString->units[i + 1] < 0xE000) {
            c = 0x10000 + ((c - 0xD800) << 10) + (theString->units[++i] - 0xDC00);
            n = 4;
        }
        if (used + n + 1 > bufferSize)
            return 0;
        if (n == 1) {
            buffer[used] = c;
        } else {
            buffer[used] = (n == 2 ? 0xC0 : n == 3 ? 0xE0 : 0xF0) | (c >> (6 * (n - 1)));
            for (int k = 1; k < n; k++)
                buffer[used + k] = 0x80 | ((c >> (6 * (n - 1 - k))) & 0x3F);
        }
        used += n;
    }
    if (used + 1 > bufferSize)
        return 0;
    buffer[used] = 0;
    return 1;
}

/* ---------- CFArray ---------- */

long CFArrayGetCount(CFArray *theArray)
{
    return theArray->count;
}

void *CFArrayGetValueAtIndex(CFArray *theArray, long idx)
{
    return theArray->values[idx];
}

static void release_all(CFArray *array)
{
    for (long i = 0; i < array->count; i++)
        CFRelease(array->values[i]);
    CFRelease(array);
}

/* Frees the object and what it keeps: a string its units, an array its slots (not the values),
 * an identity its strings and a query its name and identities. Authorities are never freed. */
void CFRelease(void *cf)
{
    int type = *(int *) cf;
    if (type == TYPE_AUTHORITY)
        return;
    if (type == TYPE_STRING) {
        free(((CFString *) cf)->units);
    } else if (type == TYPE_ARRAY) {
        free(((CFArray *) cf)->values);
    } else if (type == TYPE_IDENTITY) {
        CSIdentity *identity = cf;
        CFRelease(identity->posixName);
        CFRelease(identity->fullName);
        if (identity->password != NULL)
            CFRelease(identity->password);
        release_all(identity->groupNames);
    } else if (type == TYPE_QUERY) {
        CSIdentityQuery *query = cf;
        if (query->name != NULL)
            CFRelease(query->name);
        if (query->results != NULL)
            release_all(query->results);
    }
    free(cf);
}

#else

/* ---------- CSIdentity ---------- */

enum { CLASS_USER = 1, CLASS_GROUP = 2 };
enum { COMPARE_EQUALS = 1, COMPARE_BEGINS_WITH = 2 };

static int authorities[3] = { TYPE_AUTHORITY, TYPE_AUTHORITY, TYPE_AUTHORITY };

void *CSGetDefaultIdentityAuthority(void) { return &authorities[0]; }

void *CSGetLocalIdentityAuthority(void) { return &authorities[1]; }

void *CSGetManagedIdentityAuthority(void) { return &authorities[2]; }

static CFString *string_from_utf8(const char *text)
{
    return CFStringCreateWithBytes(NULL, (const unsigned char *) text, strlen(text), ENCODING_UTF8, 0);
}

static int string_starts_with(const CFString *string, const CFString *prefix)
{
    return prefix->length <= string->length
           && memcmp(string->units, prefix->units, sizeof(uint16_t) * prefix->length) == 0;
}

static int string_equals(const CFString *a, const CFString *b)
{
    return a->length == b->length && string_starts_with(a, b);
}

static CFArray *array_create(void)
{
    CFArray *array = calloc(1, sizeof(CFArray));
    array->type = TYPE_ARRAY;
    return array;
}

static void array_append(CFArray *array, void *value)
{
    array->values = realloc(array->values, sizeof(void *) * (array->count + 1));
    array->values[array->count++] = value;
}

static CSIdentityQuery *query_create(int identityClass, CFString *name, int comparisonMethod)
{
    CSIdentityQuery *query = calloc(1, sizeof(CSIdentityQuery));
    query->type = TYPE_QUERY;
    query->identityClass = identityClass;
    query->name = name;
    query->comparisonMethod = comparisonMethod;
    return query;
}

CSIdentityQuery *CSIdentityQueryCreate(void *allocator, int identityClass, void *authority)
{
    return query_create(identityClass, NULL, 0);
}

CSIdentityQuery *CSIdentityQueryCreateForName(void *allocator, CFString *name, int comparisonMethod,
                                              int identityClass, void *authority)
{
    CFString *copy = CFStringCreateWithBytes(NULL, (const unsigned char *) name->units, 2 * name->length,
                                             ENCODING_UTF16LE, 0);
    return query_create(identityClass, copy, comparisonMethod);
}

CSIdentityQuery *CSIdentityQueryCreateForCurrentUser(void *allocator)
{
    const char *user = getenv("USER");
    return query_create(CLASS_USER, string_from_utf8(user != NULL ? user : ""), COMPARE_EQUALS);
}

static int query_matches(const CSIdentityQuery *query, const CSIdentity *identity)
{
    if (identity->identityClass != query->identityClass)
        return 0;
    if (query->name == NULL)
        return 1;
    if (query->comparisonMethod == COMPARE_BEGINS_WITH)
        return string_starts_with(identity->posixName, query->name);
    return string_equals(identity->posixName, query->name);
}

/* Reads the identities file anew and keeps the identities that the query matches. */
int CSIdentityQueryExecute(CSIdentityQuery *query, int flags, void **outError)
{
    const char *path = getenv("CORESERVICES_IDENTITIES");
    FILE *file = path != NULL ? fopen(path, "r") : NULL;
    if (outError != NULL)
        *outError = NULL;
    if (file == NULL)
        return 0;

    if (query->results != NULL) {
        for (long i = 0; i < query->results->count; i++)
            CFRelease(query->results->values[i]);
        CFRelease(query->results);
    }
    query->results = array_create();

    char line[1024];
    while (fgets(line, sizeof(line), file) != NULL) {
        line[strcspn(line, "\r\n")] = '\0';
        char *rest = line;
        char *kind = strsep(&rest, ":");
        char *posixName = strsep(&rest, ":");
        char *fullName = strsep(&rest, ":");
        int identityClass = strcmp(kind, "user") == 0 ? CLASS_USER : strcmp(kind, "group") == 0 ? CLASS_GROUP : 0;
        if (identityClass == 0 || posixName == NULL)
            continue;

        CSIdentity *identity = calloc(1, sizeof(CSIdentity));
        identity->type = TYPE_IDENTITY;
        identity->identityClass = identityClass;
        identity->posixName = string_from_utf8(posixName);
        identity->fullName = string_from_utf8(fullName != NULL ? fullName : posixName);
        identity->groupNames = array_create();
        if (identityClass == CLASS_USER) {
            char *password = strsep(&rest, ":");
            identity->password = string_from_utf8(password != NULL ? password : "");
            char *groupName;
            while (rest != NULL && (groupName = strsep(&rest, ",")) != NULL) {
                if (*groupName != '\0')
                    array_append(identity->groupNames, string_from_utf8(groupName));
            }
        }

        if (query_matches(query, identity)) {
            array_append(query->results, identity);
        } else {
            CFRelease(identity);
        }
    }
    fclose(file);
    return 1;
}

/* A new array, owned by the caller; the identities in it stay with the query. */
CFArray *CSIdentityQueryCopyResults(CSIdentityQuery *query)
{
    CFArray *copy = array_create();
    for (long i = 0; query->results != NULL && i < query->results->count; i++)
        array_append(copy, query->results->values[i]);
    return copy;
}

CFString *CSIdentityGetPosixName(CSIdentity *identity)
{
    return identity->posixName;
}

CFString *CSIdentityGetFullName(CSIdentity *identity)
{
    return identity->fullName;
}

int CSIdentityAuthenticateUsingPassword(CSIdentity *identity, CFString *password)
{
    return identity->password != NULL && string_equals(identity->password, password);
}

int CSIdentityIsMemberOfGroup(CSIdentity *identity, CSIdentity *group)
{
    for (long i = 0; i < identity->groupNames->count; i++) {
        if (string_equals(identity->groupNames->values[i], group->posixName))
            return 1;
    }
    return 0;
}

#endif
