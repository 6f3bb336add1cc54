struct DFHREQUEST {
    short codes[2], count;
    char name[10], initial;
    char dates[3][8];
};
