struct DFHREQUEST {
    short orderId;
    char customerName[21];
    struct { char itemCode[9]; } items[3];
};
struct DFHRESPONSE {
    short resultCode;
    char messageText[41];
};
